/*
 * Adds two SSH helpers to RemoteCredentials. The test-only one runs a shell command and returns
 * its stdout, or throws on a timeout or a non-zero exit. The other connects a session and opens a
 * local tunnel to a remote port. That tunnel is removed through the given lifetime, but only when
 * this call opened it.
 */
@file:JvmName("RemoteCredentialsExKt")

package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.Logger
import com.intellij.remote.RemoteCredentials
import com.intellij.remoteDev.util.onTerminationOrNow
import com.intellij.ssh.SshTunnelAlreadyRegisteredException
import com.intellij.ssh.connectionBuilder
import com.jetbrains.gateway.ssh.deploy.executeAndWait
import com.jetbrains.gateway.ssh.deploy.getFullStderr
import com.jetbrains.gateway.ssh.deploy.getFullStdout
import com.jetbrains.gateway.ssh.deploy.impl.SshCommandExecutor
import com.jetbrains.gateway.ssh.dialogs.GatewaySshPasswordPrompt
import com.jetbrains.rd.util.lifetime.Lifetime
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.TestOnly

/**
 * Default command timeout in milliseconds, i.e. 10 seconds.
 */
const val TimeoutMs = 10000L

/**
 * Equals 1 GiB (1024^3 bytes), the same value as Gigabyte in the downloader constants.
 */
const val DefaultBackendSize = 1073741824L

/**
 * Used only in test mode
 */
@TestOnly
fun RemoteCredentials.execCmdAssertSucceed(cmd: String,
                                           timeoutMs: Long = TimeoutMs,
                                           useTty: Boolean = true): String = runBlocking {
  val executor = SshCommandExecutor(this@execCmdAssertSucceed)
  // The command runs through a login shell (sh -lc), so profile settings apply, and the wait is
  // bounded by the timeout.
  val execResult = executor.executeAndWait(
    *arrayOf("/bin/sh", "-lc", cmd),
    timeout = Duration.ofMillis(timeoutMs),
    useTty = useTty
  )

  return@runBlocking when (execResult.exitCode) {
    // A null exit code is treated as the command not finishing within the timeout.
    null -> error("""Command "$cmd" didn't finish in due time ($timeoutMs milliseconds)""")
    0 -> execResult.getFullStdout()
    else -> throw RemoteCommandException(
      """Command "$cmd" failed with exit code ${execResult.exitCode};
stdout: ${execResult.getFullStdout()};
stderr: ${execResult.getFullStderr()}""",
      command = cmd,
      execResult
    )
  }

}

/**
 * @param preferredLocalPort — 0 means a random local port will be assigned; otherwise, the given local port is used.
 * @return local port chosen.
 */
fun RemoteCredentials.forwardPort(lifetime: Lifetime, remotePort: Int, preferredLocalPort: Int): Int {
  // There are three outcomes. On success it yields the session and the preferred or randomly
  // assigned port. If the tunnel is already registered, it yields no session and the preferred
  // port. On any other failure, for example from addLocalTunnel on port 8080, it yields a new
  // session with a random port.
  val (resultingSessionHandle, resultingLocalPort) = try {
    val sshSession = this.connectionBuilder(
      passwordPrompt = GatewaySshPasswordPrompt()
    ).connect()
    val port = when (preferredLocalPort) {
      0 -> sshSession.addLocalTunnelWithRandomLocalPort("127.0.0.1", remotePort)
      else -> {
        sshSession.addLocalTunnel(preferredLocalPort, "127.0.0.1", remotePort)
        preferredLocalPort
      }
    }

    sshSession to port
  } catch (e: SshTunnelAlreadyRegisteredException) {
    Logger.getInstance(RemoteCredentials::class.java)
      .warn("$preferredLocalPort is already registered, we don't control the connection and won't be able to properly reconnect")
    // The session is null here, so the lifetime cleanup below leaves this tunnel in place.
    null to preferredLocalPort
  } catch (e: Throwable) {
    // This retry has no guard of its own, so a second failure propagates to the caller.
    val sshSession = this.connectionBuilder(
      passwordPrompt = GatewaySshPasswordPrompt()
    ).connect()
    val port = sshSession.addLocalTunnelWithRandomLocalPort("127.0.0.1", remotePort)
    sshSession to port
  }

  // Only tunnels opened by this call, i.e. those with a session handle, are removed.
  lifetime.onTerminationOrNow {
    resultingSessionHandle?.let {
      it.removeLocalTunnel(resultingLocalPort)
      Logger.getInstance(RemoteCredentials::class.java)
        .info("Removed local tunnel from remote $remotePort to local $resultingLocalPort")
    }
  }

  return resultingLocalPort
}
