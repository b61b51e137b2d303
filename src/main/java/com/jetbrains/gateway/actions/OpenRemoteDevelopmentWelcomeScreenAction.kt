/*
 * An IDE action, enabled only when a project is open, opens a project-modal compact dialog that
 * hosts the Gateway welcome screen with a single tab factory. The dialog's nested lifetime drives
 * its cleanup: a connection event from the UI service closes the dialog at most once, and ending
 * the lifetime saves its bounds. Size and location are also saved on every resize or move, and
 * restored per project under one key when the dialog is built.
 */
package com.jetbrains.gateway.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.DimensionService
import com.intellij.openapi.wm.impl.welcomeScreen.FlatWelcomeFrame
import com.intellij.util.application
import com.intellij.util.ui.JBUI
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.impl.GatewayUIService
import com.jetbrains.gateway.welcomeScreen.GatewayWelcomeScreen
import com.jetbrains.gateway.welcomeScreen.GatewayWelcomeTabFactory
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.trace
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.Action
import javax.swing.JComponent

class OpenRemoteDevelopmentWelcomeScreenAction : DumbAwareAction() {
  companion object {
    private val logger = getLogger<OpenRemoteDevelopmentWelcomeScreenAction>()
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // The update only reads the project and a bundle message, so it can run on a background
    // thread.
    return ActionUpdateThread.BGT
  }

  override fun update(event: AnActionEvent) {
    super.update(event)
    // With no project the action is both hidden and disabled.
    event.presentation.isEnabledAndVisible = event.project != null
    event.presentation.text = GatewayBundle.message("action.remoteDevelopment.openRemoteDevelopmentWelcomeScreen.title")
  }

  override fun actionPerformed(event: AnActionEvent) {
    val remoteDevelopmentWelcomeScreen = RemoteDevelopmentWelcomeScreen(event.project)
    remoteDevelopmentWelcomeScreen.show()
  }

  class RemoteDevelopmentWelcomeScreen(private val project: Project?) : DialogWrapper(project, false, IdeModalityType.PROJECT) {
    /**
     * Ends when the dialog's disposable is disposed or when dispose terminates it, which stops the
     * subscriptions below.
     */
    private val lifetime: LifetimeDefinition = disposable.defineNestedLifetime()
    private val gatewayFactory: GatewayWelcomeTabFactory = GatewayWelcomeTabFactory()
    private val tabbedWelcomeScreen: GatewayWelcomeScreen = GatewayWelcomeScreen(listOf(gatewayFactory), false, false)
    private val gatewayUiService: GatewayUIService = GatewayUIService.getServiceInstance()
    private val dimensionService: DimensionService = DimensionService.getInstance()

    companion object {
      private val logger = getLogger<RemoteDevelopmentWelcomeScreen>()

      private const val DIMENSION_KEY = "REMOTE_DEVELOPMENT_CONNECTION"
    }

    override fun getStyle(): DialogStyle {
      return DialogStyle.COMPACT
    }

    init {
      // Property initializers run first, so the tabbed screen already exists when init asks
      // createCenterPanel for it.
      super.init()

      title = GatewayBundle.message("welcome.tab.title")

      // The handler fires at most once and never after the lifetime ends.
      gatewayUiService.connected.adviseOnce(lifetime) {
        // An event that arrives while the dialog is hidden is dropped, and because the
        // subscription is one-shot, a later event will not close the dialog.
        if (!isVisible) {
          logger.trace { "Gateway connection event was fired. Remote Development connection screen is not visible. Skip closing the screen." }
          return@adviseOnce
        }
        application.invokeLater {
          close(CANCEL_EXIT_CODE)
        }
      }

      lifetime.onTermination {
        // Deferred to the event thread, so the bounds saved are those the window has when this
        // runs.
        application.invokeLater {
          saveDialogSizeAndLocation()
        }
      }

      window.addComponentListener(object : ComponentAdapter() {
        override fun componentResized(event: ComponentEvent?) {
          saveDialogSizeAndLocation()
        }
        override fun componentMoved(e: ComponentEvent?) {
          saveDialogSizeAndLocation()
        }
      })

      initDialogSize()
    }

    override fun createCenterPanel(): JComponent {
      return tabbedWelcomeScreen
    }

    /**
     * With no buttons and no south panel, the dialog closes only through its window or a
     * connection event.
     */
    override fun createActions(): Array<Action> = emptyArray()
    override fun createSouthPanel(): JComponent? = null

    override fun dispose() {
      // Terminating before super.dispose triggers the final save and drops the connection handler.
      lifetime.terminate()
      super.dispose()
    }

    private fun initDialogSize() {
      val savedSize = dimensionService.getSize(DIMENSION_KEY, project)
      // The default is 800 wide, scaled by JBUI, and takes its height from the welcome frame's
      // default.
      val defaultSize = JBUI.size(800, FlatWelcomeFrame.DEFAULT_HEIGHT)

      tabbedWelcomeScreen.minimumSize = defaultSize
      // A saved size takes priority, but the screen can never shrink below the default.
      window.preferredSize = savedSize ?: defaultSize

      val savedLocation = dimensionService.getLocation(DIMENSION_KEY, project)
      // With no saved location, DialogWrapper keeps its own placement.
      if (savedLocation != null) {
        setLocation(savedLocation)
      }
    }

    private fun saveDialogSizeAndLocation() {
      dimensionService.setSize(DIMENSION_KEY, window.size, project)
      dimensionService.setLocation(DIMENSION_KEY, window.location, project)
    }

  }
}
