/*
 * Writes the flag into a control's enabled property and returns that same control.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl

internal object DemoLabelsTabEnabledWrapper : Function2<BeControl, Boolean, BeControl> {
  override fun invoke(p1: BeControl, p2: Boolean): BeControl {
    // Changes the control in place instead of wrapping it.
    p1.enabled.set(p2)
    return p1
  }
}
