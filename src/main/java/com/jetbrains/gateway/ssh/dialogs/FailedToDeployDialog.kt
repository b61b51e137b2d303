/*
 * Error dialog that shows a deployment failure message in a read-only, wrapping text area that
 * scrolls vertically, between a label naming the cause and a label that points to the logs. The
 * whole layout is built once in init into panel, which createCenterPanel returns. On the right
 * only an OK button is offered. A left-side action that downloads and shows remote logs appears
 * only when both credentials and logsDir are non-null.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.actions.DownloadAndShowLogsFromRemote
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.border.EmptyBorder
import org.jetbrains.annotations.Nls

@Suppress("DialogTitleCapitalization")
class FailedToDeployDialog(@NlsContexts.DialogTitle title: String, @Nls message: String, val credentials: HostCommandExecutor?, private val logsDir: String?, private val jstackDump: String?) : DialogWrapper(true) {

  val panel: BorderLayoutPanel

  init {
    panel = BorderLayoutPanel().apply {
      border = EmptyBorder(10, 10, 10, 10)
      preferredSize = JBDimension(550, 450)
    }

    val panel1 = BorderLayoutPanel().addToLeft(JLabel(GatewayBundle.message("failure.caused.by"))).apply {
      border = EmptyBorder(3, 3, 3, 3)
    }
    panel.addToTop(panel1)

    val center = JTextArea().apply {
      text = message
      isEditable = false
      lineWrap = true
      border = EmptyBorder(3, 3, 3, 3)
    }
    // Horizontal scrolling is off, so lineWrap wraps long lines at the viewport width.
    val scrollableText = JBScrollPane(center, JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER)
    panel.addToCenter(scrollableText)

    val panel6 = BorderLayoutPanel().addToLeft(JLabel(GatewayBundle.message("more.info.available.in.logs"))).apply {
      border = EmptyBorder(3, 3, 3, 3)
    }
    panel.addToBottom(panel6)

    this.title = title
    // init() runs after panel is built because it builds the dialog from createCenterPanel and the
    // action methods.
    init()
  }

  override fun createLeftSideActions(): Array<Action> {
    return if (credentials != null && logsDir != null) {
      arrayOf(DownloadAndShowLogsFromRemote(credentials, logsDir, jstackDump))
    }
    else {
      emptyArray()
    }
  }

  override fun createActions(): Array<Action> {
    return arrayOf(okAction)
  }

  override fun createCenterPanel(): JComponent = panel
}
