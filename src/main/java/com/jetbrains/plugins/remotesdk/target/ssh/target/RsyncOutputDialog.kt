/*
 * Shows rsync output in a read-only text area under a connection-error label, inside a dialog
 * titled from the bundle.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JTextArea

class RsyncOutputDialog(project: Project?, private val rsyncOutput: String?)
  : DialogWrapper(project, true) {
  init {
    title = RemoteSdkBundle.message("ssh.target.rsync.error.dialog.title")
    // init() runs after the title is set and builds the content by calling createCenterPanel.
    init()
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      row {
        cell(JTextArea()).applyToComponent {
          isEditable = false
          // A null output leaves the text area empty.
          rsyncOutput?.let { text = it }
        }.label(RemoteSdkBundle.message("ssh.target.label.connection.error.has.occurred"), LabelPosition.TOP)
      }
    }
  }

  override fun createActions(): Array<Action> {
    val helpAction = helpAction
    val quitAction = okAction
    // Only OK is shown when the help action is the default one with no help id; otherwise both OK
    // and help are shown.
    return if (helpAction === myHelpAction && helpId == null) arrayOf(quitAction) else arrayOf(okAction, helpAction)
  }
}
