package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.launchIOBackground
import com.intellij.openapi.rd.util.withIOBackgroundContext
import com.intellij.remote.RemoteCredentials
import com.intellij.remoteDev.util.onTerminationOrNow
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.throwIfNotAlive
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.ClosedChannelException
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel

/**
 * A port forwarder is used to forward a remote port to a local loopback port.
 *
 * Usage example:
 *   1. Create an instance of a port forwarder, passing a target port to forward to.
 *   2. Call [beginForwarding] method, the target port would get forwarded from remote to local side,
 *   and local port would be bound to a proxy which will forward data from the local port to target
 *   remote port.
 */

class SshPortForwarder(
  private val parentLifetime: Lifetime,
  private val remoteCredentials: RemoteCredentials,
  private val remotePort: Int
) {
  internal val remoteReadable = "${remoteCredentials.host}:$remotePort"

  /**
   * This is triggered right after a new client has connected successfully to this forwarding port.
   */
  internal val newClientSuccessfullyConnected = Signal<Unit>()

  /**
   * @see [newClientSuccessfullyConnected]
   */
  val newClientConnected: ISource<Unit> = newClientSuccessfullyConnected

  /**
   * Begins forwarding port if possible and returns corresponding local port number.
   * This function may require some additional time if port should be forwarded
   * from remote side.
   * The function will make a new connection to the remote side and asynchronously
   * forward data between two sides.
   */
  suspend fun beginForwarding(): Int {
    LOG.info("Forwarding $remoteReadable")
    val lifetime = parentLifetime.createNested()
    val persistentServerChannel: ServerSocketChannel = withIOBackgroundContext {
      // Prefer the same port number as the remote one, fall back to any free port
      val channel = try {
        // Binding the loopback address only keeps the proxy unreachable from other hosts; the same
        // port number as the remote is tried first.
        ServerSocketChannel.open().bind(InetSocketAddress(InetAddress.getLoopbackAddress(), remotePort))
      } catch (e: Throwable) {
        // Port 0 lets the system pick any free port, so a busy remote port number never makes
        // forwarding fail.
        ServerSocketChannel.open().bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
      }
      channel.configureBlocking(useBlockingChannels)
      return@withIOBackgroundContext channel
    }
    // If the lifetime already ended, the channel was not registered for closing, so it is closed
    // here before failing to avoid leaking the bound port.
    if (!lifetime.onTerminationIfAlive(persistentServerChannel)) {
      persistentServerChannel.close()
      error("Lifetime is not alive")
    }
    LOG.info("Persistent forwarding channel listening on ${persistentServerChannel.localAddress}")
    // Accepting clients and transferring data run in the background, so this function returns the
    // local port without waiting for a client.
    lifetime.launchIOBackground(action = SshPortForwarderAcceptLoop(this, lifetime, persistentServerChannel))
    // The actual bound port is read back because the fallback bind may have chosen a different
    // number than remotePort.
    return persistentServerChannel.socket().localPort
  }

  internal suspend fun setupIntermediateToForwardedChannel(lifetime: Lifetime): LifetimedChannel {
    // The remote port is tunnelled to a local port chosen by the forwarding call; that port is
    // then connected over loopback.
    val remoteForwardingPort = remoteCredentials.forwardPort(lifetime, remotePort, 0)
    LOG.info("Forwarded from ${remoteReadable} to local port $remoteForwardingPort")
    // A nested lifetime lets this one channel be closed without ending the whole forwarding
    // lifetime.
    val channelLifetime = lifetime.createNested()
    val remoteForwardingSocketAddress = InetSocketAddress(InetAddress.getLoopbackAddress(), remoteForwardingPort)
    val channel = withIOBackgroundContext(
      action = SshPortForwarderConnectIntermediateChannel(lifetime, remoteForwardingSocketAddress, channelLifetime)
    )
    return LifetimedChannel(channelLifetime, channel)
  }

  internal suspend fun waitForClientConnection(lifetime: Lifetime, serverChannel: ServerSocketChannel): SocketChannel {
    return withIOBackgroundContext {
      lifetime.throwIfNotAlive()
      LOG.info("Waiting for new connection from client to persistent channel (${serverChannel.localAddress})")
      while (lifetime.isAlive) {
        try {
          // With non-blocking channels accept returns null when no client is waiting, which leads
          // to the retry delay below.
          val acceptedChannel: SocketChannel? = serverChannel.accept()
          if (acceptedChannel != null) {
            // Accepted channels are always switched to blocking mode, whatever mode the server
            // channel uses.
            acceptedChannel.configureBlocking(true)
            LOG.info("Client ${acceptedChannel.remoteAddress} connected to persistent channel ${serverChannel.localAddress}")
            return@withIOBackgroundContext acceptedChannel
          }
        }
        catch (e: ClosedChannelException) {
          // Can happen due to interruption on termination.
          LOG.info("Accept thread for persistent channel $remoteReadable closing due to closed acceptor socket")
        }
        // Polls every 100 ms so a terminated lifetime is noticed even after accept failed or
        // returned nothing.
        delay(ESTABLISH_CONNECTION_RETRY_INTERVAL_MS)
      }
      // Throws the lifetime's cancellation if the loop ended because of termination; otherwise a
      // plain error is raised.
      lifetime.throwIfNotAlive()
      error("Failed to wait for connection from client")
    }
  }

  internal fun launchTransfer(src: LifetimedChannel, dest: LifetimedChannel): Job {
    // Forwarding transfer for a single channel set, bound to both channel lifetimes.
    val lifetime = src.lifetime.intersect(dest.lifetime)
    // Addresses are read before launching, while both channels are still open.
    val sourceRemoteAddress = src.channel.remoteAddress
    val destRemoteAddress = dest.channel.remoteAddress
    return lifetime.launchIOBackground(
      action = SshPortForwarderTransferLoop(sourceRemoteAddress, destRemoteAddress, lifetime, src, dest)
    )
  }

  internal class LifetimedChannel(
    val lifetime: Lifetime,
    val channel: SocketChannel
  ) {
    /**
     * Addresses are captured up front so the termination log can still print them after the
     * channel is closed.
     */
    private val localAddress = channel.localAddress
    private val remoteAddress = channel.remoteAddress

    init {
      // Closes the channel right away if the lifetime has already ended.
      lifetime.onTerminationOrNow {
        LOG.info("Terminating channel, local address=$localAddress, remote address=$remoteAddress")
        channel.close()
      }
    }
  }

  companion object {
    internal val LOG = logger<SshPortForwarder>()
    const val ESTABLISH_CONNECTION_RETRY_INTERVAL_MS = 100L
    const val BUFFER_SIZE = 1024 * 1024
    const val useBlockingChannels = true
  }
}
