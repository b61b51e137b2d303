/*
 * Writes a process's output to per-stream log files under the given directory, and passes each
 * output chunk to a callback once it contains the deployment marker.
 */
package com.jetbrains.gateway.impl

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.util.Key
import java.io.File

class GatewayStarterProcessOutputListener internal constructor(
  private val logDir: File,
  private val onSuccessfulDeploy: (String) -> Unit,
) : ProcessAdapter() {

  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    val logFile = when {
      ProcessOutputType.isStdout(outputType) -> logDir.resolve("out.log")
      ProcessOutputType.isStderr(outputType) -> logDir.resolve("err.log")
      else -> null
    }

    // Each chunk is trimmed and then followed by a newline, so every event becomes one line in its
    // file; output that is neither stdout nor stderr is not logged.
    logFile?.also { it.appendText(event.text.trim()) }?.also { it.appendText("\n") }

    // Every output type is checked, using the untrimmed text.
    checkForSuccessfulDeploy(event.text)
  }

  // Notifies the callback when the deployment marker appears in the process output
  private fun checkForSuccessfulDeploy(message: String) {
    if (!message.contains("Deployment Successful #\$hi#")) return

    onSuccessfulDeploy(message)
  }
}
