/*
 * Adds the combo box row for the global constant behavior, bound to the settings of the PHP group
 * two steps out.
 */
package com.jetbrains.php.completion.autoImport

import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem

internal class PhpAutoImportOptionsConfigurableGlobalConstantRow(private val outer: PhpAutoImportOptionsConfigurableGlobalSpaceGroup) : Function1<Row, Unit> {
  override fun invoke(uirow: Row) {
    uirow.run {
      // The enum model lists every GlobalSymbolBehavior constant, not just the two the class row
      // offers.
      comboBox(EnumComboBoxModel(PhpAutoImportConfiguration.GlobalSymbolBehavior::class.java),
               outer.outer.outer.globalSymbolBehaviorRenderer
      ).bindItem({ outer.outer.settings.globalConstantBehavior }, { outer.outer.settings.globalConstantBehavior = it })
    }
  }
}
