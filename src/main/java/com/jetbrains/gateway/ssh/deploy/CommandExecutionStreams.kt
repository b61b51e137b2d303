package com.jetbrains.gateway.ssh.deploy

import java.io.InputStream
import java.io.OutputStream

/**
 * class that holds stdout, stderr and stdin streams for command execution
 */
data class CommandExecutionStreams(
  val stdout: InputStream,
  val stderr: InputStream,
  val stdin: OutputStream
)
