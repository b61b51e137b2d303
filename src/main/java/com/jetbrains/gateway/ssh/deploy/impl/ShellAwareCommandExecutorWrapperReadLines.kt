/*
 * Coroutine body that copies an input stream into an append-only list one line at a time, tracing
 * each line when trace logging is on.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.openapi.util.NlsSafe
import java.io.InputStream
import java.util.Scanner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runInterruptible

// Reads the stream line by line into the list; the blocking reads can be interrupted on cancellation
internal class ShellAwareCommandExecutorWrapperReadLines(
  private val stream: InputStream,
  private val debugString: @NlsSafe String,
  private val list: AppendOnlyConcurrentViewableList<String>
) : (suspend (CoroutineScope) -> Unit) {
  /**
   * runInterruptible runs this blocking block on a thread that is interrupted if the coroutine is
   * cancelled.
   */
  override suspend fun invoke(scope: CoroutineScope): Unit = runInterruptible {
    val scanner = Scanner(stream)

    // Loops until end of input; nextLine strips the line terminator, and a last line without a
    // terminator is still read.
    while (scanner.hasNextLine()) {
      val line = scanner.nextLine()

      if (ShellAwareCommandExecutorWrapper.logger.isTraceEnabled()) {
        ShellAwareCommandExecutorWrapper.logger.trace("${debugString}: ${line}")
      }

      list.add(line)
    }
  }
}
