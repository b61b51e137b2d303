/*
 * Accepts clients on a persistent server channel until the lifetime ends, connects each to the
 * forwarded target through an intermediate channel, and pumps bytes both ways with two transfer
 * jobs. Each client runs under a lifetime from SequentialLifetimes, and a background watcher ends
 * that lifetime as soon as either direction stops. A signal fires once both transfers for a client
 * are launched.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.rd.util.launchIOBackground
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.fire
import java.nio.channels.ServerSocketChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.selects.select

internal class SshPortForwarderAcceptLoop(
    private val forwarder: SshPortForwarder,
    private val lifetime: LifetimeDefinition,
    private val persistentServerChannel: ServerSocketChannel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Child lifetimes come from here, so taking the next one ends the previous client's
        // lifetime: a newly accepted client tears down the connection of the one before it.
        val seqLt = SequentialLifetimes(lifetime)
        while (lifetime.isAlive) {
            val rawClientChannel = forwarder.waitForClientConnection(lifetime, persistentServerChannel)
            val clientLifetime = seqLt.next()
            val clientChannel = SshPortForwarder.LifetimedChannel(clientLifetime, rawClientChannel)

            val intermediateChannel = try {
                forwarder.setupIntermediateToForwardedChannel(clientLifetime)
            } catch (e: Throwable) {
                // The skipped client's lifetime stays alive until the next accepted client calls
                // next() or the outer lifetime ends.
                SshPortForwarder.LOG.warn("Failed to set up forwarding from ${forwarder.remoteReadable}, waiting for client to retry connection", e)
                // Connection setup failed, we don't have a retry mechanism now, ignore this client
                continue
            }

            val clientToServer = forwarder.launchTransfer(
                src = clientChannel,
                dest = intermediateChannel
            )

            val serverToClient = forwarder.launchTransfer(
                src = intermediateChannel,
                dest = clientChannel
            )

            // The watcher runs on the outer lifetime, not the client's, so terminating the client
            // lifetime inside it does not cancel the watcher itself.
            lifetime.launchIOBackground {
                // Wait until either transfer direction finishes
                select {
                    clientToServer.onJoin(SshPortForwarderLogClientToServerEnd())
                    serverToClient.onJoin(SshPortForwarderLogServerToClientEnd())
                }

                // Once one direction is done, the whole client connection is shut down
                SshPortForwarder.LOG.info("Terminating lifetime of a client ${clientChannel.channel.remoteAddress}")
                // Ending this lifetime stops both transfer loops, which both check it, even though
                // only one direction reached its end.
                clientLifetime.terminate()
            }

            // This fires when both directions are wired up, before any data has moved.
            forwarder.newClientSuccessfullyConnected.fire()
        }
    }
}
