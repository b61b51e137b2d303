/*
 * Implements GatewayUI: it resets the welcome panel, runs registered reset actions, starts
 * connections and remembers the last connector id. Inside Gateway, a connection goes through
 * GatewayConnectionProvider. Elsewhere it launches a separate Gateway process under a modal
 * progress dialog and passes this instance's token to it. Both paths fire the connected signal
 * when they finish. The persisted part lives in GatewayUIState.
 */
package com.jetbrains.gateway.impl

import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import com.intellij.util.PlatformUtils
import com.intellij.util.ui.EDT
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.ConnectionRequestor
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.api.GatewayConnectionProvider
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.connection.GatewayConnectionFrameManager
import com.jetbrains.gateway.ssh.util.RecentProjectsHelper
import com.jetbrains.gateway.welcomeScreen.GatewayPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal
import java.util.UUID

@State(name = "GatewayUIService", storages = [Storage("GatewayUIService.xml")])
internal class GatewayUIService : SimplePersistentStateComponent<GatewayUIState>(GatewayUIState()), GatewayUI {
  companion object {
    private val logger = Logger.getInstance(GatewayUIService::class.java)

    fun getServiceInstance() = GatewayUI.getInstance() as GatewayUIService
  }

  /**
   * Fires after a connect finishes: in Gateway only when a handle was obtained, otherwise after
   * the progress dialog closes.
   */
  val connected = Signal<Unit>()
  /**
   * Set only while the lifetime given to setupGatewayPanel is alive; reset does nothing when it is
   * null.
   */
  private var currentPanel: GatewayPanel? = null
  /**
   * Filled by onReset; each entry is removed when its lifetime terminates.
   */
  private val onResetActions = mutableListOf<() -> Unit>()

  /**
   * Random token passed to the Gateway process started from this IDE.
   */
  val token: String = UUID.randomUUID().toString()

  fun setupGatewayPanel(lifetime: Lifetime, panel: GatewayPanel) {
    currentPanel = panel
    // Clearing the field means a panel whose lifetime has ended is never reset.
    lifetime.onTermination { currentPanel = null }
  }

  override fun reset() {
    EDT.assertIsEdt()
    logger.debug("Reset gateway main panel")
    currentPanel?.reset()
  }

  override fun resetEx() {
    reset()
    // Registered actions run after the panel reset, in registration order.
    onResetActions.forEach { it.invoke() }
  }

  override fun onReset(lifetime: Lifetime, action: () -> Unit) {
    // An already terminated lifetime registers nothing.
    lifetime.executeIfAlive {
      onResetActions += action
      lifetime.onTermination {
        // This removes one equal entry, so the same lambda registered twice under two lifetimes
        // stays until both terminate.
        onResetActions -= action
      }
    }
  }

  /** Connect with the given parameters */
  override fun connect(parameters: Map<String, String>, onDone: (() -> Unit)?) {
    logger.debug("Connect request...")
    if (PlatformUtils.isGateway()) {
      GatewayConnectionProvider.connect(parameters, ConnectionRequestor.Local) { handle: GatewayConnectionHandle? ->
        if (handle != null) {
          GatewayConnectionFrameManager.getInstance().closeWelcomeFrame()
          // connected always fires, and onDone runs after the signal.
          connected.fire(Unit)
          onDone?.invoke()
        }
      }
    } else {
      // in a JetBrains IDE we show progress bar while gateway process is running and reset only after closing
      ProgressManager.getInstance().runProcessWithProgressSynchronously({
                                                                          val url =
                                                                            RemoteDevProtocolUtil.createGatewayUrl(parameters + mapOf("runFromIdeToken" to token))
                                                                          GatewayStarter.runGatewayProcess(url, "GTW_FROM_IDE_TOKEN" to token) { info ->
                                                                            RecentProjectsHelper.addToRecent(info)
                                                                          }
                                                                          // This keeps the progress dialog open three more
                                                                          // seconds after runGatewayProcess returns.
                                                                          Thread.sleep(3000)
                                                                        },
                                                                        GatewayBundle.message("ui.service.gateway.process.title"), false, null)
      // This runs only after the synchronous progress returns; onDone is never invoked on this
      // path.
      reset()
      connected.fire(Unit)
    }
  }

  /**
   * Held in memory only and never written to GatewayUIState.
   */
  private var tempLastConnectorId: String? = null

  /**
   * A temporary id is returned once and then cleared. For example, after setLastConnectorId("a",
   * true), the first call returns "a" and the next returns the stored id.
   */
  override fun getLastConnectorId(): String? = tempLastConnectorId?.also { tempLastConnectorId = null } ?:  state.lastSelectedConnectorId

  override fun setLastConnectorId(connectorId: String, temp: Boolean) {
    // The id is not persisted when temp is true. The temporary copy only wins the next single
    // read.
    if (temp) tempLastConnectorId = connectorId
    else state.lastSelectedConnectorId = connectorId
  }

}
