/*
 * Adds the combo box row for the global function behavior, drawn with the configurable's shared
 * renderer and bound to the PHP group's settings.
 */
package com.jetbrains.php.completion.autoImport

import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem

internal class PhpAutoImportOptionsConfigurableGlobalFunctionRow(private val outer: PhpAutoImportOptionsConfigurableGlobalSpaceGroup) : Function1<Row, Unit> {
  override fun invoke(uirow: Row) {
    uirow.run {
      // Offers every enum constant, as the constant row does.
      comboBox(EnumComboBoxModel(PhpAutoImportConfiguration.GlobalSymbolBehavior::class.java),
               outer.outer.outer.globalSymbolBehaviorRenderer
      ).bindItem({ outer.outer.settings.globalFunctionBehavior }, { outer.outer.settings.globalFunctionBehavior = it })
    }
  }
}
