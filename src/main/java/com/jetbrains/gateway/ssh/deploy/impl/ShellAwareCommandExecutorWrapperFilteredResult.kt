/*
 * Wraps a parsed command result, replacing only its stdout lines with the given list and
 * delegating every other member to the wrapped result.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithParsedStreams

class ShellAwareCommandExecutorWrapperFilteredResult internal constructor(
  override val stdoutLines: AppendOnlyConcurrentViewableList<String>,
  parsedResult: CommandExecutionResultWithParsedStreams
): CommandExecutionResultWithParsedStreams by parsedResult
