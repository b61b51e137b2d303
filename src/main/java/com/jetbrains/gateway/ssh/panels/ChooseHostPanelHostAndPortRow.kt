/*
 * Fills a form row with a host text field and a port integer field. Both are bound two-way to the
 * panel's properties and are enabled only while the panel's edit-mode predicate holds.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.ui.ComponentValidator
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.gateway.GatewayBundle

internal class ChooseHostPanelHostAndPortRow(private val panel: ChooseHostPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.textField()
      .bindText(panel.hostProperty)
      .applyToComponent(ChooseHostPanelHostTooltip)
      .horizontalAlign(HorizontalAlign.FILL)
      .resizableColumn()
      .applyToComponent {
        // The validator is kept in panel.hostValidator and registered against panel.disposable, so
        // its lifetime follows the panel.
        panel.hostValidator = ComponentValidator(panel.disposable)
          .withValidator(ChooseHostPanelHostValidator(this))
          .installOn(this)
      }
      .enabledIf(panel.editModeEnabledPredicate)
    // The port field has a label and a fixed width of ten columns, while the host field stretches
    // to fill the rest of the row.
    row.intTextField()
      .bindIntText(panel.portProperty)
      .applyToComponent(ChooseHostPanelPortTooltip)
      .label(GatewayBundle.message("ssh.port"))
      .columns(10)
      .enabledIf(panel.editModeEnabledPredicate)
  }
}
