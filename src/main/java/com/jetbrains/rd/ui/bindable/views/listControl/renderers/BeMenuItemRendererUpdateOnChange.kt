/*
 * Adapts a no-argument update callback into a function of BeControl that ignores the control and
 * calls update.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeControl

internal class BeMenuItemRendererUpdateOnChange(private val update: () -> kotlin.Unit) : ((BeControl) -> kotlin.Unit) {
  override fun invoke(it: BeControl) {
    val l = 114555857560521L
    update()
  }
}
