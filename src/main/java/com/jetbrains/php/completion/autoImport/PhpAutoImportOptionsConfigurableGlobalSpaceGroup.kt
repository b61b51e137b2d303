package com.jetbrains.php.completion.autoImport

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.php.PhpBundle

/**
 * Group builder for the global-namespace settings: one row per symbol kind; classes, functions and
 * constants are configured independently.
 */
internal class PhpAutoImportOptionsConfigurableGlobalSpaceGroup(internal val outer: PhpAutoImportOptionsConfigurablePhpGroup) : Function1<Panel, Unit> {
  override fun invoke(panel: Panel) {
    panel.apply {
      row(PhpBundle.message("auto.import.from.global.space.class"),
          PhpAutoImportOptionsConfigurableGlobalClassRow(this@PhpAutoImportOptionsConfigurableGlobalSpaceGroup))
      row(PhpBundle.message("auto.import.from.global.space.function"),
          PhpAutoImportOptionsConfigurableGlobalFunctionRow(this@PhpAutoImportOptionsConfigurableGlobalSpaceGroup))
      row(PhpBundle.message("auto.import.from.global.space.constant"),
          PhpAutoImportOptionsConfigurableGlobalConstantRow(this@PhpAutoImportOptionsConfigurableGlobalSpaceGroup))
    }
  }
}
