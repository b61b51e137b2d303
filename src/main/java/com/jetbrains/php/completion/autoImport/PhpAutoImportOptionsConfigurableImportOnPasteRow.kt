/*
 * Adds the combo box row that picks the import-on-paste mode, listing all ImportOnPaste constants
 * and bound to the PHP group's settings.
 */
package com.jetbrains.php.completion.autoImport

import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.layout.listCellRenderer

internal class PhpAutoImportOptionsConfigurableImportOnPasteRow(private val outer: PhpAutoImportOptionsConfigurablePhpGroup) : Function1<Row, Unit> {
  override fun invoke(uirow: Row) {
    uirow.run {
      comboBox(EnumComboBoxModel(PhpAutoImportConfiguration.ImportOnPaste::class.java),
               listCellRenderer { value, _, _ ->
                 text = StringUtil.capitalize(StringUtil.toLowerCase(value.name))
               }
      ).bindItem({ outer.settings.importOnPaste }, { outer.settings.importOnPaste = it })
    }
  }
}
