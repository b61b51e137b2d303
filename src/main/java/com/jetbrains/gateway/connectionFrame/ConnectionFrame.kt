/*
 * Shows one dialog window per Gateway connection handle, with its content built by the handle's
 * custom component provider and its title taken from the handle. Closing the window asks whether
 * to disconnect, hide to the system tray or cancel. Hiding adds the tray icon and restoring
 * removes it, so the icon sits in the tray only while the window is hidden. When the handle's
 * lifetime terminates, the frame removes its icon on the UI thread. It then either disposes itself
 * or, if no projects, welcome frame or other connection frames remain, exits the application.
 */
package com.jetbrains.gateway.connectionFrame

import com.intellij.core.CoreBundle
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.MnemonicHelper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.ui.ToolbarUtil
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.CustomConnectionFrameContext
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.api.hideToTrayActionName
import com.jetbrains.gateway.connection.GatewayConnectionFrameManager
import java.awt.Container
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.JDialog
import javax.swing.WindowConstants

class ConnectionFrame(val handle: GatewayConnectionHandle) :
  JDialog(window),
  Disposable {

  private val handleTitle = handle.title

  /**
   * Created once per frame and null when the system tray is unsupported, in which case every tray
   * path below does nothing or reports false.
   */
  private val trayIcon: TrayIcon? = TrayIconHelper.create(handleTitle, { restoreFromTray() }, { disconnect() })

  init {
    // Closing is handled entirely by the window listener below, so the close button alone never
    // hides or disposes the dialog.
    defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE

    title = handleTitle

    val customComponentProvider = handle.customComponentProvider()

    contentPane = customComponentProvider.createComponent(createComponentContext(trayIcon)) as Container

    addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) {

        val okDisconnect = GatewayBundle.message("connectionFrame.confirmation.disconnect")
        val hideToTray = hideToTrayActionName()
        val cancel = CoreBundle.message("button.cancel")

        // The result indexes the options array, and index 1 (hide to tray) is the default button;
        // any other result, such as cancel, leaves the window as it is.
        val res = Messages.showDialog(
          customComponentProvider.closeConfirmationText,
          GatewayBundle.message("connectionFrame.disconnectDialog.title"),
          arrayOf(okDisconnect, hideToTray, cancel),
          1, Messages.getWarningIcon()
        )

        if (res == 0) {
          disconnect()
        } else if (res == 1) {
          hideToTray()
        }
      }
    })

    handle.lifetime.onTermination {
      // Deferred to the UI thread because removeTrayIcon asserts it.
      application.invokeLater {
        removeTrayIcon()

        val openProjects = ProjectUtil.getOpenProjects()
        // if no projects are open and no other connection frames remain, exit the application
        if (openProjects.isEmpty() && WelcomeFrame.getInstance() == null) {
          val manager = GatewayConnectionFrameManager.getInstance() as ConnectionFrameManagerImpl
          // The manager's list may still contain this frame, so it is excluded from the check;
          // returning after exit skips the dispose below.
          if (manager.get().none { it != this }) {
            ApplicationManager.getApplication().exit()
            return@invokeLater
          }
        }

        Disposer.dispose(this)
      }
    }

    UIUtil.decorateWindowHeader(rootPane)

    ToolbarUtil.setTransparentTitleBar(this, rootPane) { runnable ->
      Disposer.register(this) { runnable.run() }
    }

    MnemonicHelper.init(this)

    // Ties this frame to the application so it is also disposed at application shutdown, even if
    // the handle's lifetime never terminates.
    Disposer.register(application, this)

    pack()
    setLocationRelativeTo(null)
    showDialogIfNeeded()
  }

  private fun createComponentContext(trayIcon: TrayIcon?): CustomConnectionFrameContext = object : CustomConnectionFrameContext {

    override val hideToTrayPossibility: CustomConnectionFrameContext.HideToTrayPossibility =
      if (trayIcon == null) CustomConnectionFrameContext.HideToTrayPossibility.Impossible
      else CustomConnectionFrameContext.HideToTrayPossibility.Possible { hideToTray() }

    override fun openGateway() {
      WelcomeFrame.showIfNoProjectOpened()
    }
  }

  internal fun hideToTray() {
    if (!isVisible) {
      logger.error("Window '${title}' is already hidden")
      return
    } else {
      // If the icon cannot be added, the window stays visible.
      if (setupTrayIcon()) {
        logger.info("Hide window '${title}' into tray")
        isVisible = false
      }
    }
  }

  private fun showDialogIfNeeded() {
    // Short-circuits, so the icon is added only when the handle asks to start hidden; if that add
    // fails, the window is shown and focused instead.
    if (handle.hideToTrayOnStart() && setupTrayIcon()) {
      logger.info("Hide window '${title}' into tray on startup")

      isVisible = false
    } else {
      logger.info("Window '${title}': show on startup")

      isVisible = true
      requestFocus()
    }
  }

  private fun restoreFromTray() {
    if (isVisible) {
      logger.error("Window '${title}' is already shown")
      return
    }
    logger.info("Restore window '${title}' from tray")
    // Removed before showing so the icon exists only while the window is hidden.
    removeTrayIcon()
    isVisible = true
  }

  private fun disconnect() {
    logger.info("Disconnect '${title}'")
    handle.terminate()
  }

  private fun setupTrayIcon(): Boolean {
    application.assertIsDispatchThread()
    if (trayIcon == null) return false

    return try {
      // SystemTray.add can throw, for example when the icon is already in the tray; any Throwable
      // is logged as a warning and reported as false.
      SystemTray.getSystemTray().add(trayIcon)
      true
    } catch (ex: Throwable) {
      logger.warn(ex)
      false
    }
  }

  internal fun removeTrayIcon() {
    application.assertIsDispatchThread()
    if (trayIcon == null) return
    SystemTray.getSystemTray().remove(trayIcon)
  }

  companion object {
    private val logger = Logger.getInstance(ConnectionFrame::class.java)
  }
}
