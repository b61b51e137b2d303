/*
 * Streams a gzip-compressed tar of a remote logs directory into a caller-supplied output stream.
 * The tar command runs through the host executor under a lifetime that the finally block always
 * terminates. Stderr lines are only logged, while stdout is copied on an IO background job. A
 * polling loop stops waiting once no data has arrived for five seconds, then calls awaitOrKill on
 * the command with a five-second duration.
 */
package com.jetbrains.gateway.ssh.util

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.startIOBackgroundAsync
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.awaitOrKill
import com.jetbrains.gateway.ssh.deploy.executeCommand
import com.jetbrains.gateway.ssh.deploy.impl.ShellAwareCommandExecutorWrapper
import com.jetbrains.gateway.ssh.deploy.impl.SshPipeFileAccessor
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IViewableList

import java.io.OutputStream
import java.time.Duration

import kotlinx.coroutines.delay

class LogDownloader(val executor: HostCommandExecutor) {
  companion object {
    private val logger = logger<LogDownloader>()
  }

  suspend fun download(logsDir: String, outputStream: OutputStream) {
    val def = LifetimeDefinition()
    try {
      val lt = def.lifetime

      // "-f -" writes the archive to stdout, so stderr must stay unmerged or tar's messages would
      // be mixed into the archive bytes; "-C logsDir ." stores entries relative to the directory.
      val command = executor.executeCommand(lt, "tar", "-czf", "-", "-C", logsDir, ".", mergeStderrIntoStdout = false, useTty = false)

      val streams = command.extractStreams()

      val (stderrLogs, _) = ShellAwareCommandExecutorWrapper.generateLinesList(lt, streams.stderr)
      stderrLogs.advise(lt) {
        if (it is IViewableList.Event.Add) {
          logger.info("Log download tar stderr for path $logsDir: ${it.newValue}")
        }
      }

      // tar command imposes no size limit on the logs folder, but we shouldn't wait too long for it to complete
      // if we don't receive any data in five seconds, we are most likely in trouble
      var lastReceivedData = System.nanoTime()
      val job = lt.startIOBackgroundAsync {
        SshPipeFileAccessor.copyStreamAsync(streams.stdout, outputStream) {
          // Each callback invocation resets the idle clock, which the loop below reads from
          // another coroutine.
          lastReceivedData = System.nanoTime()
        }
      }
      // The loop exits when the copy finishes or 5_000_000_000 ns (5 s) pass without data; with
      // checks every 500 ms, data last seen at t=2 s ends waiting between t=7 s and t=7.5 s.
      while (job.isActive && System.nanoTime() - lastReceivedData < 5_000_000_000L) {
        delay(500)
      }
      // The job is still active here only when the loop stopped because of the idle timeout.
      if (job.isActive) {
        command.awaitOrKill(Duration.ofSeconds(5))
      }
    }
    finally {
      // Terminating the definition tears down everything bound to lt, including the stderr
      // subscription, even when an exception is thrown.
      @Suppress("EXPERIMENTAL_API_USAGE")
      def.terminate()
    }
  }
}
