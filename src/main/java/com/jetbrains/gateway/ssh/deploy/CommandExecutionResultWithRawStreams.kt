package com.jetbrains.gateway.ssh.deploy

/**
 * A started command whose streams are handed out once, unparsed.
 */
interface CommandExecutionResultWithRawStreams : CommandExecutionResultBase {
  /**
   * Call once: the streams go to a single owner.
   */
  fun extractStreams(): CommandExecutionStreams
}
