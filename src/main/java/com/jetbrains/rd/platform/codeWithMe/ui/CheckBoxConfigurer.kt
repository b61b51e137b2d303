/*
 * Invoking it attaches a listener that ties the given check box to the always-on-top setting.
 */
package com.jetbrains.rd.platform.codeWithMe.ui

import com.intellij.ui.components.JBCheckBox

internal class CheckBoxConfigurer(val outer: FrameConfigurer) : (JBCheckBox) -> Unit{
  override fun invoke(checkBox: JBCheckBox) {
    checkBox.addActionListener(AlwaysOnTopListener(this, checkBox))
  }
}
