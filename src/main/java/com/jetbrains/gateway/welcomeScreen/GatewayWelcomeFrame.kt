/*
 * Gateway's main welcome window, built on the flat welcome frame around a GatewayWelcomeScreen. It
 * reloads the tabbed screen's tabs whenever the set of connectors changes. It also replaces the
 * default close behaviour, so that closing the window either quits the application or disposes
 * only this frame.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.welcomeScreen.FlatWelcomeFrame
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.connection.GatewayConnectionFrameManager
import com.jetbrains.gateway.connectionFrame.ConnectionFrameManagerImpl
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent

class GatewayWelcomeFrame : FlatWelcomeFrame(GatewayWelcomeScreen()) {
  init {
    // The cast succeeds only if the screen passed to the superclass is a TabbedWelcomeScreen.
    val screen = getScreen() as TabbedWelcomeScreen
    GatewayConnector.onConnectorsChange { _, _ ->
      screen.loadTabs()
    }
  }

  override fun setupCloseAction() {
    // DO_NOTHING_ON_CLOSE stops Swing from hiding or disposing the window itself, so closing
    // always goes through close().
    defaultCloseOperation = DO_NOTHING_ON_CLOSE
    addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) {
        close()
      }
    })
  }

  fun close() {
    val openProjects = ProjectUtil.getOpenProjects()
    if (openProjects.isEmpty()) {
      // If there are no open projects and no open connection frame windows, exit the app completely
      if ((GatewayConnectionFrameManager.getInstance() as ConnectionFrameManagerImpl).get().isEmpty()) {
        ApplicationManager.getApplication().exit()
        return
      }
    }

    // When projects or connection frames are still open, only this frame is disposed and the
    // application keeps running.
    Disposer.dispose(this)
  }
}
