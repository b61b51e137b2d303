/*
 * Adds the checkbox row that toggles auto-import in namespace scope; its getter and setter act on
 * the settings object of the PHP group passed in, so edits land in that shared state.
 */
package com.jetbrains.php.completion.autoImport

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import com.jetbrains.php.PhpBundle

internal class PhpAutoImportOptionsConfigurableNamespaceScopeRow(private val outer: PhpAutoImportOptionsConfigurablePhpGroup) : Function1<Row, Unit> {
  override fun invoke(uirow: Row) {
    uirow.run {
      checkBox(PhpBundle.message("auto.import.in.namespace.scope")).bindSelected({ outer.settings.isAutoImportInNamespaceScope },
                                                                                 { outer.settings.isAutoImportInNamespaceScope = it })
    }
  }
}
