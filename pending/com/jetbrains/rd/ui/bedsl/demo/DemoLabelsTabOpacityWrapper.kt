/*
 * Wraps a control at full opacity, but only when the flag is true.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.withOpacity

internal object DemoLabelsTabOpacityWrapper : Function2<BeControl, Boolean, BeControl> {
  override fun invoke(p1: BeControl, p2: Boolean): BeControl {
    // Opacity 1F means fully opaque; a false flag skips wrapping.
    return if (p2) p1.withOpacity(1F) else p1
  }
}
