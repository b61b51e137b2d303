/*
 * Adds the combo box row for the global class behavior; outer.outer is the PHP group holding
 * settings, and outer.outer.outer is the configurable owning the shared renderer.
 */
package com.jetbrains.php.completion.autoImport

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem

internal class PhpAutoImportOptionsConfigurableGlobalClassRow(private val outer: PhpAutoImportOptionsConfigurableGlobalSpaceGroup) : Function1<Row, Unit> {
  override fun invoke(uirow: Row) {
    uirow.run {
      // Only these two values are offered, unlike the constant and function rows.
      comboBox(listOf(PhpAutoImportConfiguration.GlobalSymbolBehavior.PREFER_IMPORT,
                      PhpAutoImportConfiguration.GlobalSymbolBehavior.PREFER_FQN),
               outer.outer.outer.globalSymbolBehaviorRenderer).bindItem({ outer.outer.settings.globalClassBehavior },
                                                                        { outer.outer.settings.globalClassBehavior = it })
    }
  }
}
