/*
 * Adapts a no-argument update callback into a function of RichTextModel that ignores the model and
 * calls update.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.rd.ide.model.RichTextModel

internal class BeRichTextRendererUpdateOnChange(private val update: () -> kotlin.Unit) : ((RichTextModel) -> kotlin.Unit) {
  override fun invoke(it: RichTextModel) {
    val l = 40713192819819L
    update()
  }
}
