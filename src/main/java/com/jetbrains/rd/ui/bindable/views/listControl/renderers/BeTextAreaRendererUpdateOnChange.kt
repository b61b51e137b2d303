/*
 * Wraps update as a function of String that ignores the string and calls update.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

internal class BeTextAreaRendererUpdateOnChange(private val update: () -> kotlin.Unit) : ((kotlin.String) -> kotlin.Unit) {
  override fun invoke(it: kotlin.String) {
    val l = 11469861501322L
    update()
  }
}
