/*
 * Tracks one linked thin client on the gateway side: the websocket connections open to it, a
 * ping-based timeout and a restart handshake. Messages from the client arrive through onMessage
 * and are dispatched in init, while outgoing GtwToClientMessage values are JSON-encoded and
 * broadcast to every connected WebSocketClient. The last connection-state message is remembered,
 * so a socket that connects later receives it at once. A restart waits for two futures, the link
 * update and the client process exit, before launching the client again.
 */
package com.jetbrains.gateway.thinClientLink

import com.intellij.idea.LoggerFactory
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.launchNonUrgentBackground
import com.intellij.remoteDev.downloader.CodeWithMeGuestLauncher
import com.intellij.remoteDev.thinClientLink.ClientToGtwMessage
import com.intellij.remoteDev.thinClientLink.GtwToClientMessage
import com.intellij.remoteDev.thinClientLink.GtwToClientMessage.GatewayClose
import com.intellij.remoteDev.thinClientLink.GtwToClientMessage.GatewayLogs
import com.intellij.remoteDev.thinClientLink.GtwToClientMessage.GatewayReconnecting
import com.intellij.remoteDev.thinClientLink.GtwToClientMessage.RestartReady
import com.intellij.remoteDev.thinClientLink.GtwToClientMessage.UpdateLink
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.fire
import io.netty.buffer.Unpooled
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.io.webSocket.WebSocketClient

@ApiStatus.Experimental
class ThinClientHandle(
  val uid: String,
  internal val lifetimeDef: LifetimeDefinition,
  val gwwsLink: URI,
  private val versionContext: ClientVersionContext,
) {

  companion object {
    /**
     * Shared handle over an already-terminated lifetime, so close() on it returns immediately
     * because the lifetime is not alive.
     */
    private val Terminated = ThinClientHandle(
      "TERMINATED_THIN_CLIENT_HANDLE",
      LifetimeDefinition.Terminated,
      URI.create(""),
      ClientVersionContext("TERMINATED"),
    )

    fun getTerminated() = Terminated

    private val serializer = GtwToClientMessage.serializer()

    internal val logger = logger<ThinClientHandle>()
  }

  private val presenceChangeSignal = Signal<Unit>()

  internal val closedSignalImpl = Signal<Unit>()
  internal val openFailedSignalImpl = Signal<Int>()
  internal val onMessage = Signal<ClientToGtwMessage>()

  /**
   * Counts 5-second ping intervals since the last Ping; the Ping branch in init resets it to 0.
   */
  internal var timeoutTicks = 0

  /**
   * A concurrent key set, so iterating it in sendMessage tolerates sockets being added or removed
   * by connection callbacks.
   */
  private var clients: MutableSet<WebSocketClient> = ConcurrentHashMap<WebSocketClient, Unit>().keySet(Unit)

  /**
   * If lifetimeDef has already ended, executeIfAlive yields null and the sequence is parented to a
   * temporary lifetime that Lifetime.using ends right after the block.
   */
  private val pingLifetimes = lifetimeDef.executeIfAlive {
    SequentialLifetimes(lifetimeDef)
  } ?: Lifetime.using { SequentialLifetimes(it) }

  /**
   * Replayed to each newly connected socket; it stays GatewayReconnecting until sendMessage
   * records a later state.
   */
  private var currentConnectionStateMessage: GtwToClientMessage = GatewayReconnecting
  var restartNeeded = false
  private var linkUpdatedFuture: CompletableFuture<Boolean>? = null
  private var clientProcessTerminated: CompletableFuture<Boolean>? = null

  val lifetime: Lifetime
    get() = lifetimeDef


  /**
   * pingLifetimes.next() ends any earlier ping loop, so only one loop runs. The check uses the
   * value before the increment, so close() happens when old is 6, on the seventh tick, about 35
   * seconds without a Ping.
   */
  internal fun startPingingClient() {
    val currentLifetime = pingLifetimes.next()
    currentLifetime.launchNonUrgentBackground {
      while (currentLifetime.isAlive) {
        delay(5000)
        val old = timeoutTicks++
        if (old > 5) {
          logger.debug("Handle $uid timed out, closing")
          close()
        }
      }
    }
  }

  /**
   * The launch callback registers the process lifetime with versionContext so its exit reaches
   * clientsTerminated, then starts pinging.
   */
  internal fun onClientLaunch(onStarted: () -> Unit = ThinClientHandleNoOpLaunchCallback) {
    CodeWithMeGuestLauncher.downloadCompatibleClientAndLaunch(null, gwwsLink.toString(), GatewayBundle.message("ssh.deploy.dialog.title")) { clientProcessLifetime ->
      logger.debug { "Attaching process lifetime for linked client $uid" }
      versionContext.registerClientProcessLifetime(clientProcessLifetime, uid)
      onStarted()
      startPingingClient()
    }
  }

  /**
   * During a restart, the client's exit stops pinging without closing the handle.
   */
  private fun onProcessTermination() {
    if (!restartNeeded) close()
    else {
      pingLifetimes.terminateCurrent()
      // us notifying clientProcessTerminated will continue the restart procedure started in prepareLaunchAfterRestart
      this.clientProcessTerminated?.complete(true)
    }
  }

  /**
   * Subscriptions are bound to lifetimeDef and are dropped when the handle terminates.
   */
  init {
    versionContext.clientsTerminated.advise(lifetimeDef) {
      logger.debug { "Got process exit notification for client $uid" }
      onProcessTermination()
    }

    onMessage.advise(lifetime) { msg ->
      if (msg != ClientToGtwMessage.Ping) logger.debug("Message from thin client $uid: $msg")
      when (msg) {
        ClientToGtwMessage.ClientClosing -> {
          closedSignalImpl.fire()
        }
        ClientToGtwMessage.Ping -> {
          timeoutTicks = 0
        }
        // restartNeeded is set before the futures are prepared, so a later process exit takes the
        // restart path instead of close().
        ClientToGtwMessage.ClientRestart -> {
          restartNeeded = true
          prepareLaunchAfterRestart()
          sendMessage(RestartReady)
        }
        ClientToGtwMessage.ClientAsksLogs -> {
          sendMessage(GatewayLogs(LoggerFactory.getLogFilePath().toString()))
        }
        is ClientToGtwMessage.ProjectOpenFailed -> {
          openFailedSignalImpl.fire(msg.exitCode)
        }
      }
    }


    closedSignalImpl.advise(lifetime, ThinClientHandleTerminateOnClose(this))
  }

  fun getClientPresent(): Boolean = clients.size > 0

  fun getOnClientPresenceChanged(): ISource<Unit> = presenceChangeSignal

  fun getClientClosed(): ISource<Unit> = closedSignalImpl
  fun getClientFailedToOpenProject(): ISource<Int> = openFailedSignalImpl

  /**
   * The UpdateLink message also becomes the stored connection state, and during a restart it
   * completes one of the two futures the relaunch waits on.
   */
  fun updateJoinLink(newLink: URI, reconnectIfConnected: Boolean) {
    logger.info("Updating join link for handle $uid: $newLink force=$reconnectIfConnected")
    sendMessage(GtwToClientMessage.UpdateLink(newLink.toString(), reconnectIfConnected))
    if (restartNeeded) {
      linkUpdatedFuture?.complete(true)
      logger.debug("Link updated after restart for handle: $uid")
    }
  }

  fun notifyReconnect() {
    logger.info("Setting handle $uid to reconnecting state")
    sendMessage(GatewayReconnecting)
  }

  /**
   * Returns early once the lifetime has ended, so repeated timeout ticks don't resend
   * GatewayClose.
   */
  fun close() {
    if (lifetime.isNotAlive) return

    logger.info("Closing handle $uid")
    sendMessage(GatewayClose)
    closedSignalImpl.fire(Unit)
  }

  /**
   * Futures from an earlier restart are cancelled, so their allOf never fires. The relaunch runs
   * only after both new futures complete, in either order, on the thread that completes the last
   * one.
   */
  internal fun prepareLaunchAfterRestart() {
    linkUpdatedFuture?.cancel(false)
    this.clientProcessTerminated?.cancel(false)

    linkUpdatedFuture = CompletableFuture()
    clientProcessTerminated = CompletableFuture()
    CompletableFuture.allOf(linkUpdatedFuture, clientProcessTerminated).thenAccept {
      onClientLaunch()
      restartNeeded = false
      linkUpdatedFuture = null
      clientProcessTerminated = null
    }
  }

  /**
   * Only these three types are stored for replay; RestartReady and GatewayLogs are broadcast but
   * not remembered.
   */
  internal fun sendMessage(message: GtwToClientMessage) {
    if (message is GatewayReconnecting || message is UpdateLink || message is GatewayClose) {
      currentConnectionStateMessage = message
    }
    clients.forEach {
      sendMessage(it, message)
    }
  }

  private fun sendMessage(client: WebSocketClient, message: GtwToClientMessage) {
    val jsonMessage = Json.encodeToString(serializer, message)
    client.sendFrame(
      Unpooled.wrappedBuffer(jsonMessage.toByteArray(Charsets.UTF_8)),
      false
    )
  }

  /**
   * Presence changes fire both on connect and when the client's lifetime ends, and the new socket
   * is sent the stored state right away.
   */
  internal fun clientConnected(clientLifetime: Lifetime, client: WebSocketClient) {
    clients.add(client)
    clientLifetime.onTermination {
      clients.remove(client)
      presenceChangeSignal.fire(Unit)
    }
    presenceChangeSignal.fire(Unit)
    sendMessage(client, currentConnectionStateMessage)
  }

}
