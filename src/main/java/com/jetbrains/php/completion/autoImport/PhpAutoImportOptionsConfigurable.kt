/*
 * Builds the PHP group of the auto-import settings page by handing the configuration's state and
 * this object to the group builder, whose rows reach back here through their outer chain.
 */
package com.jetbrains.php.completion.autoImport

import com.intellij.application.options.editor.AutoImportOptionsProvider
import com.intellij.openapi.options.UiDslUnnamedConfigurable
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.layout.listCellRenderer
import com.jetbrains.php.PhpBundle

class PhpAutoImportOptionsConfigurable : UiDslUnnamedConfigurable.Simple(), AutoImportOptionsProvider {
  /**
   * One renderer shared by the global class, constant and function combo boxes.
   */
  internal val globalSymbolBehaviorRenderer: SimpleListCellRenderer<PhpAutoImportConfiguration.GlobalSymbolBehavior> =
    listCellRenderer(PhpAutoImportOptionsConfigurableGlobalSymbolBehaviorRenderer)

  override fun Panel.createContent() {
    val settings = PhpAutoImportConfiguration.getInstance().state
    group(PhpBundle.message("border.title.php"),
          init = PhpAutoImportOptionsConfigurablePhpGroup(this@PhpAutoImportOptionsConfigurable, settings))
  }
}
