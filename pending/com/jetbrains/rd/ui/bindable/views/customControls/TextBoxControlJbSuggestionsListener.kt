/*
 * Hands completion suggestions to a displayable control, storing them first.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.jetbrains.ide.model.uiautomation.BeCompletionItem

class TextBoxControlJbSuggestionsListener(
  private val control: TextBoxControlJb
) : (List<BeCompletionItem>) -> Unit {
  override fun invoke(suggestions: List<BeCompletionItem>) {
    if (!control.isDisplayable) return
    control.mySuggestions = suggestions
    // A non-empty selection keeps the suggestions stored but unprocessed.
    if (control.selectionStart != control.selectionEnd) return
    control.processSuggestions(suggestions)
  }
}
