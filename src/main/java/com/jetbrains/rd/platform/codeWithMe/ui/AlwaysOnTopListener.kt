/*
 * Each action event from the check box sets the frame's always-on-top flag to the box's current
 * selected state.
 */
package com.jetbrains.rd.platform.codeWithMe.ui

import com.intellij.ui.components.JBCheckBox
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

internal class AlwaysOnTopListener(private val outer: CheckBoxConfigurer, private val checkBox: JBCheckBox) : ActionListener {
  override fun actionPerformed(e: ActionEvent) {
    outer.outer.frame.isAlwaysOnTop = checkBox.isSelected
  }
}
