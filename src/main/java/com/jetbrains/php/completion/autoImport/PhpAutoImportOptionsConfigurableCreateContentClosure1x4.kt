package com.jetbrains.php.completion.autoImport

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.php.PhpBundle

/**
 * Group builder for the global-namespace settings: one row per symbol kind; classes, functions and
 * constants are configured independently.
 */
internal class PhpAutoImportOptionsConfigurableCreateContentClosure1x4(internal val outer: PhpAutoImportOptionsConfigurableCreateContentClosure) : Function1<Panel, Unit> {
  /**
   * Rows appear in this order: classes, functions, constants. Each row gets its own builder, which
   * holds this one and so can reach outer.
   */
  override fun invoke(panel: Panel) {
    panel.apply {
      row(PhpBundle.message("auto.import.from.global.space.class"),
          PhpAutoImportOptionsConfigurableCreateContentClosure1x4x1(this@PhpAutoImportOptionsConfigurableCreateContentClosure1x4))
      row(PhpBundle.message("auto.import.from.global.space.function"),
          PhpAutoImportOptionsConfigurableCreateContentClosure1x4x2(this@PhpAutoImportOptionsConfigurableCreateContentClosure1x4))
      row(PhpBundle.message("auto.import.from.global.space.constant"),
          PhpAutoImportOptionsConfigurableCreateContentClosure1x4x3(this@PhpAutoImportOptionsConfigurableCreateContentClosure1x4))
    }
  }
}
