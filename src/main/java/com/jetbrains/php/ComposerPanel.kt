/*
 * Builds a dialog section with a checkbox bound to a persisted boolean property and a collapsed
 * group of two dependency tables. Each table writes its full list into requireDependencies or
 * requireDevDependencies on every model change. The group's visibility follows the checkbox
 * through a listener on that property.
 */
package com.jetbrains.php

import com.intellij.execution.util.setEmptyState
import com.intellij.execution.util.setVisibleRowCount
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.bindBooleanStorage
import com.intellij.openapi.observable.util.whenTableChanged
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalAlign

/**
 * Panel for composer set up.
 */
class ComposerPanel(propertyGraph: PropertyGraph) {
  /**
   * Replaced as a whole by the first table's change callback, and stays empty until that table's
   * model changes.
   */
  var requireDependencies: List<ComposerDependency> = emptyList()
  var requireDevDependencies: List<ComposerDependency> = emptyList()
  /**
   * Defaults to false and is stored under the given key, so the checkbox state carries over
   * between uses of the wizard.
   */
  val useComposerProperty: GraphProperty<Boolean> = propertyGraph.property(false)
    .bindBooleanStorage("PhpNewProjectWizard.phpUseComposer")

  val panel: DialogPanel = panel {
    createComposerPanel()
  }

  private fun Panel.createComposerPanel() {
    row {
      checkBox(PhpBundle.message("checkbox.use.composer"))
        .bindSelected(useComposerProperty)
    }.bottomGap(BottomGap.SMALL)

    // Starts collapsed, and is hidden unless the property is already true when the panel is built.
    val additionalDependencies = collapsibleGroup(PhpBundle.message("border.title.additional.dependencies"), false) {
      group(PhpBundle.message("border.title.require.dependencies")) {
        row {
          createComposerDependenciesTable { requireDependencies = it }
        }
      }
      group(PhpBundle.message("border.title.require.dev.dependencies")) {
        row {
          createComposerDependenciesTable { requireDevDependencies = it }
        }
      }
    }.apply { expanded = false }.visible(useComposerProperty.get())

    // Keeps visibility in sync after later toggles, while the initial state is set when the group
    // is created.
    useComposerProperty.afterChange { additionalDependencies.visible(it) }
  }

  private fun Row.createComposerDependenciesTable(dependenciesProcessor: (List<ComposerDependency>) -> Unit): PhpComposerDependenciesTable {
    val table = PhpComposerDependenciesTable().setVisibleRowCount(3).setEmptyState(PhpBundle.message("status.text.no.dependencies"))
    table.tableView.whenTableChanged { dependenciesProcessor(table.dependencies) }
    // The let returns the table itself instead of the layout cell.
    return cell(table.component)
      .horizontalAlign(HorizontalAlign.FILL)
      .verticalAlign(VerticalAlign.FILL)
      .resizableColumn()
      .let { table }
  }
}
