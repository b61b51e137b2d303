/*
 * Copies bytes in one direction from a source channel to a destination channel, reusing a single 1
 * MiB buffer. The loop stops at end of stream, at any exception, or when the lifetime ends. The
 * caller runs two of these for the two directions of a connection.
 */
package com.jetbrains.gateway.ssh

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import java.net.SocketAddress
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope

internal class SshPortForwarderTransferLoop(
    private val sourceRemoteAddress: SocketAddress,
    private val destRemoteAddress: SocketAddress,
    private val lifetime: LifetimeDefinition,
    private val src: SshPortForwarder.LifetimedChannel,
    private val dest: SshPortForwarder.LifetimedChannel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SshPortForwarder.LOG.info("Starting reading loop: $sourceRemoteAddress -> $destRemoteAddress")
        // The buffer is allocated once per loop and refilled on each pass; 1_048_576 bytes is 1
        // MiB.
        val buf = ByteBuffer.allocate(1_048_576)

        while (lifetime.isAlive) {
            try {
                // clear resets position to 0 and limit to capacity, so each read may fill the
                // whole buffer again.
                buf.clear()

                if (SshPortForwarder.LOG.isDebugEnabled)
                    SshPortForwarder.LOG.debug("Reading from $sourceRemoteAddress")
                val bytesRead = src.channel.read(buf)

                if (SshPortForwarder.LOG.isDebugEnabled)
                    SshPortForwarder.LOG.debug("Received $bytesRead bytes from $sourceRemoteAddress")

                // End of stream stops only this direction. The caller watching both jobs then
                // terminates the shared client lifetime.
                if (bytesRead == -1) {
                    SshPortForwarder.LOG.info("Reached end of stream from $sourceRemoteAddress, nothing to read anymore")
                    break
                }

                // bytesRead may be equal to 0
                if (bytesRead > 0) {
                    // After reading, say, 500 bytes, flip sets limit to 500 and position to 0, so
                    // write sends exactly those 500 bytes.
                    buf.flip()

                    if (SshPortForwarder.LOG.isDebugEnabled)
                        SshPortForwarder.LOG.debug("Writing $bytesRead bytes to $destRemoteAddress")
                    dest.channel.write(buf)
                }
            } catch (e: Throwable) {
                // Closing channels through lifetime termination also lands here, so a live
                // lifetime is what marks the failure as unexpected.
                if (lifetime.isAlive) {
                    SshPortForwarder.LOG.warn("Channel data transfer ($sourceRemoteAddress -> $destRemoteAddress) failed unexpectedly, most " +
                        "likely connection was closed", e)
                } else {
                    SshPortForwarder.LOG.info("Lifetime is dead, stopped reading $sourceRemoteAddress -> $destRemoteAddress")
                }
                break
            }
        }

        SshPortForwarder.LOG.info("Stopping reading loop $sourceRemoteAddress -> $destRemoteAddress")
    }
}
