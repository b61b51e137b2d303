package com.jetbrains.gateway.ssh.dialogs

import com.intellij.remoteDev.hostStatus.UnattendedHostPerProjectStatus
import com.intellij.ui.ColoredListCellRenderer
import javax.swing.JList

/**
 * Shows each project of the choice by its path, with its name when the backend reports one.
 */
internal class ChooseProjectDialogWrapperProjectRenderer : ColoredListCellRenderer<UnattendedHostPerProjectStatus>() {
  override fun customizeCellRenderer(list: JList<out UnattendedHostPerProjectStatus>, value: UnattendedHostPerProjectStatus?, index: Int,
                                     selected: Boolean, hasFocus: Boolean) {
    if (value == null) return
    append(if (value.projectName.isEmpty()) value.projectPath else "${value.projectName} (${value.projectPath})")
  }
}
