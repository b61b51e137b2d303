/*
 * Moves files to and from a remote host by running dd through a command executor without a TTY.
 * Uploads feed a local stream into dd's stdin, and downloads read dd's stdout into a local stream.
 * Each transfer runs under a Lifetime that ends when the call returns and gathers stderr lines for
 * error messages. Bytes are copied on the IO dispatcher with progress reporting, then the remote
 * process gets up to ten seconds to finish and must exit with 0. Path-based calls open a local
 * stream and pass it to the stream-based ones, while file size comes from parsing ls -ln output.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.openapi.diagnostic.logger
import com.intellij.util.Futures
import com.intellij.util.io.outputStream
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.DeployException
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker
import com.jetbrains.gateway.ssh.deploy.awaitOrKill
import com.jetbrains.gateway.ssh.deploy.executeAssertSuccessAndGetStdoutLines
import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Path
import java.time.Duration
import kotlin.io.path.inputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

class SshPipeFileAccessor(@Suppress("MemberVisibilityCanBePrivate") val executor: HostCommandExecutor) : HostFileAccessor {

  override suspend fun uploadFile(
    sourceFile: Path,
    remoteTarget: String,
    progressCallback: TransferProgressTracker?,
  ) {
    val sourceStream = sourceFile.inputStream()
    uploadFileFromLocalStream(remoteTarget, sourceStream, progressCallback)
  }

  override suspend fun downloadFile(
    remotePath: String,
    localTarget: Path,
    progressCallback: TransferProgressTracker?,
  ) {
    val targetStream = localTarget.outputStream()
    downloadFileToLocalStream(remotePath, targetStream, progressCallback)
  }

  override suspend fun uploadFileFromLocalStream(
    remoteTarget: String,
    sourceStream: InputStream,
    progressCallback: TransferProgressTracker?,
  ) {
    // Lifetime.using terminates lt when the block exits, so the command and the stderr collector
    // bound to it do not outlive this call.
    Lifetime.using { lt ->
      val command = executor.executeCommand(lt, ShellArgument.PlainText("dd"), ShellArgument.PlainText("of=$remoteTarget"), useTty = false)
      val streams = command.extractStreams()
      // Stderr is collected from the start so its lines are available for the failure message.
      val (stderrLines, _) = ShellAwareCommandExecutorWrapper.generateLinesList(lt, streams.stderr, "$remoteTarget upload stderr")
      try {
        copyStreamAsync(sourceStream, streams.stdin, progressCallback)
        // This wait starts only after the copy has returned, so the ten-second limit covers dd
        // finishing rather than the whole transfer.
        command.awaitOrKill(Duration.ofSeconds(10))
        check(command.exitCode == 0) { "File upload failed with exit code ${command.exitCode}" }
      } catch (ex: Throwable) {
        // Cancellation is rethrown as is so coroutine cancellation propagates. Every other
        // failure, including a nonzero exit code from the check above, is wrapped in a
        // DeployException that carries the joined stderr lines.
        if (Futures.isCancellation(ex)) throw ex
        throw DeployException(GatewayBundle.message("ssh.deploy.file.upload.failed", remoteTarget, stderrLines.joinToString(" \\n ")), ex)
      }
    }
  }

  override suspend fun downloadFileToLocalStream(
    remotePath: String,
    targetStream: OutputStream,
    progressCallback: TransferProgressTracker?,
  ) {
    Lifetime.using { lt ->
      val command = executor.executeCommand(lt, ShellArgument.PlainText("dd"), ShellArgument.PlainText("if=$remotePath"), useTty = false)
      val streams = command.extractStreams()
      val sourceStream = streams.stdout
      val (stderrLines, _) = ShellAwareCommandExecutorWrapper.generateLinesList(lt, streams.stderr, "$remotePath download stderr")
      try {
        copyStreamAsync(sourceStream, targetStream, progressCallback)
        command.awaitOrKill(Duration.ofSeconds(10))
        check(command.exitCode == 0) { "File download failed with exit code ${command.exitCode}" }
      } catch (ex: Throwable) {
        if (Futures.isCancellation(ex)) throw ex
        throw DeployException(GatewayBundle.message("ssh.deploy.file.download.failed", remotePath, stderrLines.joinToString(" \\n ")), ex)
      }
    }
  }

  override suspend fun getFileSize(remotePath: String): Long {
    val lsOutput = executor.executeAssertSuccessAndGetStdoutLines("ls", "-ln", remotePath)
    // ls -ln prints mode, links, uid, gid and size first, so splitting into at most six fields
    // puts the size at index 4, with the rest of the line left in the last field. For example,
    // "-rw-r--r-- 1 1000 1000 2048 rest" yields 2048.
    val firstLineSplit = Regex("\\s+").split(lsOutput[lsOutput.lastIndex], 6)
    return firstLineSplit[4].toLong()
  }

  companion object {
    internal val logger = logger<SshPipeFileAccessor>()

    private suspend fun copyStreamAsync(
      sourceStream: InputStream,
      targetStream: OutputStream,
      progressCallback: TransferProgressTracker?,
    ) {
      // Adapts the nullable tracker into the byte-count callback that the internal overload takes.
      copyStreamAsync(sourceStream, targetStream, SshPipeFileAccessorProgressReporter(progressCallback))
    }

    /**
     * Copies [sourceStream] into [targetStream] on the IO dispatcher.
     *
     * @param bytesConsumedSink callback receiving copy progress in bytes
     */
    internal suspend fun copyStreamAsync(
      sourceStream: InputStream,
      targetStream: OutputStream,
      bytesConsumedSink: (Long) -> Unit,
    ) {
      // runInterruptible turns coroutine cancellation into a thread interrupt of the blocking
      // copy, and an interrupt into a CancellationException.
      runInterruptible(Dispatchers.IO, SshPipeFileAccessorStreamCopy(sourceStream, targetStream, bytesConsumedSink))
    }
  }
}
