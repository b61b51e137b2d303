/*
 * Copies changed model text into the control through an undo-transparent write action.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.util.DocumentUtil

class TextBoxControlJbModelTextListener(
  private val control: TextBoxControlJb
) : (String) -> Unit {
  override fun invoke(it: String) {
    if (control.localCookie) return
    if (control.text != it) {
      // Raised during the write so nested calls to this listener return early.
      control.localCookie = true
      DocumentUtil.writeInRunUndoTransparentAction(
        TextBoxControlJbInitClosure5x1(
          this,
          it
        )
      )
      control.localCookie = false
    }
  }
}
