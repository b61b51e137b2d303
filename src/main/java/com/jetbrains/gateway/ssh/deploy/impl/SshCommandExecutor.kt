/*
 * Runs shell commands on a remote host over SSH and wraps each started process in a result object
 * whose streams, exit status, waiting and killing all act on that one remote process. A command is
 * turned into one string, started on the IO dispatcher with an optional pseudo-terminal, and tied
 * to the caller's lifetime so that ending the lifetime closes the channel. File access goes either
 * through SFTP with the same credentials or through this executor itself, chosen once at
 * construction.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.launchIOBackground
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.connectionBuilder
import com.jetbrains.gateway.ssh.HostTunnelConnector
import com.jetbrains.gateway.ssh.SshHostTunnelConnector
import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithRawStreams
import com.jetbrains.gateway.ssh.deploy.CommandExecutionStreams
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.dialogs.GatewaySshPasswordPrompt
import com.jetbrains.rd.util.lifetime.Lifetime
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runInterruptible

/**
 * Provides remote commands execution functionality over SSH.
 */
class SshCommandExecutor(
  val remoteCredentials: RemoteCredentials,
  useSftp: Boolean = false,
  val allowDialogs: Boolean = true,
) : HostCommandExecutor {
  /**
   * The pipe accessor receives this executor, so its file operations run as commands through
   * executeCommand; the SFTP accessor uses only the credentials.
   */
  private val fileAccessorImpl =
    if (useSftp) SshSftpFileAccessor(remoteCredentials)
    else SshPipeFileAccessor(this@SshCommandExecutor)

  override val fileAccessor: HostFileAccessor
    get() = fileAccessorImpl
  override val host: String get() = remoteCredentials.host
  /**
   * Falls back to a fixed placeholder name when the credentials carry no user name.
   */
  override val user: String get() = remoteCredentials.userName ?: "DEFAULT_USER"
  override val tunnelConnector: HostTunnelConnector = SshHostTunnelConnector(remoteCredentials)
  override val userData = UserDataHolderBase()

  override suspend fun executeCommand(
    lifetime: Lifetime,
    vararg command: ShellArgument,
    mergeStderrIntoStdout: Boolean,
    useTty: Boolean,
  ): CommandExecutionResultWithRawStreams {
    val rawCommand = ShellArgumentUtil.stringifyCommandLine(command, true)

    log { "Executing on remote host: '$rawCommand'. Parameters: redirectErrorStream=$mergeStderrIntoStdout, usePty=$useTty" }

    // Connecting and starting the command block, so they run on the IO dispatcher, and cancelling
    // the caller interrupts that thread; a fresh password prompt is built for every command.
    val process = runInterruptible(Dispatchers.IO) {
      val sshPasswordPrompt = GatewaySshPasswordPrompt()
      remoteCredentials.connectionBuilder(
        allowDialogs = allowDialogs,
        authenticationPrompt = sshPasswordPrompt,
      ).execBuilder(rawCommand)
        .withAllocatePty(useTty)
        .execute(mergeStderrIntoStdout = mergeStderrIntoStdout)
    }

    // Closing the channel when the lifetime ends also ends the remote process.
    lifetime.onTermination {
      process.channel.close() // by termination of lifetime we should also destroy remote process
    }

    // The streams can be extracted only once
    val streams = CommandExecutionStreams(process.inputStream, process.errorStream, process.outputStream)
    val streamStore = AtomicReference(streams)

    return object : CommandExecutionResultWithRawStreams {
      override fun extractStreams(): CommandExecutionStreams {
        // getAndSet(null) lets exactly one caller, even across threads, receive the streams; every
        // later call throws IllegalStateException with "Already consumed".
        val stored = streamStore.getAndSet(null)
        if (stored == null) error("Already consumed")
        return stored
      }

      override val lifetime = lifetime
      override val commandLine: String = rawCommand
      override val userData: UserDataHolderBase = UserDataHolderBase()
      // Stays null while the process runs, so a null exit code means not finished rather than
      // failure.
      override val exitCode: Int? get() = if (process.isAlive) null else process.exitValue()
      override val isAlive: Boolean get() = process.isAlive

      override suspend fun await(timeout: Duration): Boolean {
        try {
          // The timeout is passed in nanoseconds, so 5 seconds becomes 5_000_000_000; on expiry
          // the future fails with TimeoutException, which is turned into false.
          process.onExit().orTimeout(timeout.toNanos(), TimeUnit.NANOSECONDS).await()
          return true
        }
        catch (e: TimeoutException) { return false }
      }

      override suspend fun kill(force: Boolean) {
        runInterruptible(Dispatchers.IO) {
          process.channel.terminate(force)
        }

        // A forced kill also closes the channel one second later on the lifetime's background
        // scope.
        if (!force) return

        lifetime.launchIOBackground {
          delay(1000)
          runInterruptible { process.channel.close() }
        }
      }
    }
  }

  companion object {
    private val logger = logger<SshCommandExecutor>()

    /**
     * With debug true the message lambda is only evaluated when debug logging is on; the single
     * call above uses the default, so it logs at info.
     */
    private inline fun log(debug: Boolean = false, message: () -> String) {
      if (debug) {
        logger.debug { message() }
      } else {
        logger.info(message())
      }
    }
  }
}
