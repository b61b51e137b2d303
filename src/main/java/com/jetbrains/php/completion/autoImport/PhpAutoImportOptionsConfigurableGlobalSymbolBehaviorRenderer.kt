/*
 * Sets the text of each list cell in the global-symbol auto-import selector to a localized label.
 * The two import and fully-qualified-name preferences get their own messages, and any other value
 * gets the fallback message. The row index and selection state do not change the text.
 */
package com.jetbrains.php.completion.autoImport

import com.intellij.ui.SimpleListCellRenderer
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.completion.autoImport.PhpAutoImportConfiguration.GlobalSymbolBehavior

internal object PhpAutoImportOptionsConfigurableGlobalSymbolBehaviorRenderer : (
  SimpleListCellRenderer<GlobalSymbolBehavior>,
  GlobalSymbolBehavior,
  Int,
  Boolean,
) -> Unit {
  override fun invoke(
    listCellRenderer: SimpleListCellRenderer<GlobalSymbolBehavior>,
    value: GlobalSymbolBehavior,
    index: Int,
    selected: Boolean,
  ) = listCellRenderer.setText(
    when (value) {
      GlobalSymbolBehavior.PREFER_IMPORT -> PhpBundle.message("auto.import.from.global.space.prefer.import")
      GlobalSymbolBehavior.PREFER_FQN -> PhpBundle.message("auto.import.from.global.space.prefer.fqn")
      else -> PhpBundle.message("auto.import.from.global.space.prefer.fallback")
    }
  )
}
