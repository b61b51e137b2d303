/*
 * Opens a blocking TCP connection to the forwarded address and returns it connected. It checks the
 * outer lifetime before starting and the channel lifetime while waiting, and it closes the socket
 * on any failure before rethrowing.
 */
package com.jetbrains.gateway.ssh

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.throwIfNotAlive
import java.net.InetSocketAddress
import java.nio.channels.SocketChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SshPortForwarderConnectIntermediateChannel(
    private val lifetime: Lifetime,
    private val remoteAddress: InetSocketAddress,
    private val channelLifetime: LifetimeDefinition
) : suspend (CoroutineScope) -> SocketChannel {
    override suspend fun invoke(scope: CoroutineScope): SocketChannel {
        // This check comes before the socket is opened, so a dead lifetime never opens a socket.
        lifetime.throwIfNotAlive()

        SshPortForwarder.LOG.info("Preparing channel to $remoteAddress")

        val channel = SocketChannel.open()
        try {
            channel.configureBlocking(true)
            // In blocking mode, connect returns only after the connection is established, or it
            // throws.
            channel.connect(remoteAddress)

            // Poll until the connection completes or the channel lifetime ends
            while (!channel.finishConnect()) {
                // This throws when the channel lifetime has ended, and the catch below closes the
                // socket.
                channelLifetime.throwIfNotAlive()
                delay(100)
            }

            require(channel.isConnected)
        } catch (e: Throwable) {
            // This closes the socket on every failure, including cancellation, so no half-open
            // channel leaks, and the original error is rethrown.
            channel.close()
            throw e
        }

        SshPortForwarder.LOG.info("Intermediate channel to forwarded $remoteAddress connected, local address is ${channel.localAddress}")

        return channel
    }
}
