/*
 * Fills a row with a username text field bound to the panel's username property. The field is
 * enabled only in edit mode and is checked by a non-empty validator.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.ui.ComponentValidator
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.gridLayout.HorizontalAlign

internal class ChooseHostPanelUsernameRow(private val panel: ChooseHostPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.textField()
      .bindText(panel.usernameProperty)
      .applyToComponent(ChooseHostPanelUsernameTooltip)
      .horizontalAlign(HorizontalAlign.FILL)
      .resizableColumn()
      .enabledIf(panel.editModeEnabledPredicate)
      .applyToComponent {
        // The validator is kept in panel.usernameValidator and registered against
        // panel.disposable, so it follows the panel's lifetime.
        panel.usernameValidator = ComponentValidator(panel.disposable)
          .withValidator(ChooseHostPanelUsernameValidator(this))
          .installOn(this)
      }
    // Adds an empty cell after the field, leaving the row with two cells.
    row.cell()
  }
}
