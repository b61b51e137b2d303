package com.jetbrains.gateway.ssh.panels

import java.awt.event.ActionEvent
import java.awt.event.ActionListener

// Copies the picked host into the editable config and enables editing only for the placeholder entry.
internal class ChooseHostPanelHostPickerListener(private val closure: ChooseHostPanelHostPickerListenerSetup) : ActionListener {
    override fun actionPerformed(it: ActionEvent) {
      val panel = closure.parent.panel
      // A null selection leaves the edit config unchanged, but the edit mode and UI refresh below
      // still run.
      panel.hostPickerModel.selected?.let(panel.editSshConfig::set)
      // Fields are editable only for the placeholder entry; a real saved config stays read-only.
      when {
        panel.hostPickerModel.selected != panel.mockSshConfig -> panel.editModeProperty.set(false)
        else -> panel.editModeProperty.set(true)
      }
      // Runs after the edit mode is set, so the refreshed fields pick up the new enabled state.
      panel.updateUiFromSelectedConfig()
    }
  }
