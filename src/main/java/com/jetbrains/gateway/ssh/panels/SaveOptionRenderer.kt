/*
 * Shows each save option as a plain label holding its message text.
 */
package com.jetbrains.gateway.ssh.panels

import java.awt.Component
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

/**
 * Renders the comboBox option to the user.
 */
internal object SaveOptionRenderer : ListCellRenderer<AuthenticationDialog.SaveOption> {
  override fun getListCellRendererComponent(
    list: JList<out AuthenticationDialog.SaveOption>,
    value: AuthenticationDialog.SaveOption,
    index: Int,
    isSelected: Boolean,
    cellHasFocus: Boolean
  ): Component {
    // A new label is built on every call, and the list, index, selection and focus arguments are
    // ignored.
    return JLabel(value.message)
  }
}
