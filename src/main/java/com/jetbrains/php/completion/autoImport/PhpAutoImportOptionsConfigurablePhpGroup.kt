/*
 * Builds the PHP part of the auto-import settings panel as a function applied to a UI DSL Panel.
 * It adds, in this order, the import-on-paste row, the file-scope row, the namespace-scope row and
 * the global-space group.
 */
package com.jetbrains.php.completion.autoImport

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.php.PhpBundle

/**
 * The row and group builders get this object and read the configurable and settings state through
 * these two fields.
 */
class PhpAutoImportOptionsConfigurablePhpGroup(
  internal val outer: PhpAutoImportOptionsConfigurable,
  internal val settings: PhpAutoImportConfiguration.State,
) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    panel.apply {
      row(PhpBundle.message("label.insert.imports.on.paste"),
          PhpAutoImportOptionsConfigurableImportOnPasteRow(this@PhpAutoImportOptionsConfigurablePhpGroup))

      row(init = PhpAutoImportOptionsConfigurableFileScopeRow(this@PhpAutoImportOptionsConfigurablePhpGroup))

      row(init = PhpAutoImportOptionsConfigurableNamespaceScopeRow(this@PhpAutoImportOptionsConfigurablePhpGroup))

      group(PhpBundle.message("auto.import.from.global.space"),
            init = PhpAutoImportOptionsConfigurableGlobalSpaceGroup(this@PhpAutoImportOptionsConfigurablePhpGroup))
    }
  }
}
