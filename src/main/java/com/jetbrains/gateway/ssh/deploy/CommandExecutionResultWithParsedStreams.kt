package com.jetbrains.gateway.ssh.deploy

import com.jetbrains.rd.util.reactive.IViewableList
import java.util.concurrent.CompletionStage

/**
 * A started command whose output is read into line lists as it arrives.
 */
interface CommandExecutionResultWithParsedStreams : CommandExecutionResultBase {
  val stdoutLines: IViewableList<String>
  val stderrLines: IViewableList<String>
  /**
   * Completes when the matching stream has ended; only then does its line list hold that stream's
   * whole output.
   */
  val stdoutFinished: CompletionStage<Unit>
  val stderrFinished: CompletionStage<Unit>

  suspend fun sendStdin(text: String)
  /**
   * Commands that read input until its end finish only after this is called.
   */
  suspend fun closeStdin()
}
