/*
 * Boolean check that reports, each time it is called, whether the wrapped command's process is
 * still alive.
 */
package com.jetbrains.gateway.ssh.deploy.methods

import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithParsedStreams

internal class HostRunMethodsIsProcessAlive(
  private val process: CommandExecutionResultWithParsedStreams
) : () -> Boolean {
  override fun invoke(): Boolean = process.isAlive
}
