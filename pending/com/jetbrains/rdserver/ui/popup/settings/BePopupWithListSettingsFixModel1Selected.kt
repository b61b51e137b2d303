/*
 * Reports the list's selected value to the settings callback whenever a line's selection flag
 * turns true.
 */
package com.jetbrains.rdserver.ui.popup.settings

internal class BePopupWithListSettingsFixModel1Selected(private val outer: BePopupWithListSettingsFixModelTrackLineSelection) : (Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    // A null selection returns early, so the callback never receives null.
    val item = outer.list.selectedValue as? Any ?: return
    if (!it) return
    outer.settings.itemSelectedCallback?.consume(item)
  }
}
