/*
 * Thrown when a remote command fails; it carries the command text and its parsed execution result.
 */
package com.jetbrains.gateway.ssh

import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithParsedStreams

class RemoteCommandException(message: String,
                             val command: String,
                             val execResult: CommandExecutionResultWithParsedStreams) : Exception(message)
