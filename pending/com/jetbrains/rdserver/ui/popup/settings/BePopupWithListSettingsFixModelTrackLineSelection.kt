/*
 * Each line passed in gets a selection subscription that reports the list's current selection
 * through the settings callback.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JList

internal class BePopupWithListSettingsFixModelTrackLineSelection(internal val settings: BePopupWithListSettings, internal val list: JList<*>, private val lifetime: Lifetime) :
    (BeTreeGridLine) -> Unit {
  override fun invoke(line: BeTreeGridLine) {
    // The subscription stays active only while the constructor's lifetime lasts.
    line.isSelected.advise(lifetime, BePopupWithListSettingsFixModel1Selected(this))
  }
}
