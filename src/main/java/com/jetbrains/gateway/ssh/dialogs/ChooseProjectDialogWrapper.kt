/*
 * Dialog that lets the user pick one project status from the given list in a combo box drawn by a
 * custom renderer; the caller reads the pick through chosenProject after the dialog closes.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.remoteDev.hostStatus.UnattendedHostPerProjectStatus
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.gateway.GatewayBundle
import javax.swing.JComponent

class ChooseProjectDialogWrapper(private val projects: List<UnattendedHostPerProjectStatus>) : DialogWrapper(true) {
  private val comboBox: ComboBox<UnattendedHostPerProjectStatus>

  init {
    comboBox = ComboBox(CollectionComboBoxModel(projects))
    comboBox.renderer = ChooseProjectDialogWrapperProjectRenderer()
    title = GatewayBundle.message("chooseRemoteProjectDialog.title")
    // DialogWrapper.init() comes last because it calls createCenterPanel, which needs comboBox.
    init()
  }

  fun chosenProject(): UnattendedHostPerProjectStatus {
    // This is the current combo box item whether or not the dialog was confirmed.
    return comboBox.item
  }

  override fun createCenterPanel(): JComponent {
    return BorderLayoutPanel().addToCenter(comboBox)
  }
}
