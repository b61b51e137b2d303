/*
 * Wraps a control in the margin MarginFuncInner builds, but only when the flag is true.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.withMargin

internal object DemoLabelsTabMarginWrapper : Function2<BeControl, Boolean, BeControl> {
  override fun invoke(p1: BeControl, p2: Boolean): BeControl {
    // A false flag returns the same control instance untouched.
    return if (p2) p1.withMargin(MarginFuncInner) else p1
  }
}
