/*
 * Selects all control text and moves the caret to the end of the model's text.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.jetbrains.ide.model.uiautomation.BeTextBox

object TextBoxControlJbSelectAll : (BeTextBox, TextBoxControlJb) -> Unit {
  override fun invoke(be: BeTextBox, control: TextBoxControlJb) {
    control.selectAll()
    control.caretPosition = be.text.value.length
  }
}
