// Stand-in for the IDE platform's SSH exec builder: runs one command on a JSch exec channel.
package com.intellij.ssh

import com.intellij.ssh.channels.SshChannel
import com.intellij.ssh.process.SshExecProcess
import com.jcraft.jsch.ChannelExec
import java.io.InputStream
import java.io.SequenceInputStream

class ExecBuilder internal constructor(private val session: SshSession, private val command: String) {
  private var allocatePty = false

  fun withAllocatePty(allocate: Boolean): ExecBuilder {
    allocatePty = allocate
    return this
  }

  fun execute(mergeStderrIntoStdout: Boolean = false): SshExecProcess {
    try {
      val channel = session.jschSession.openChannel("exec") as ChannelExec
      channel.setCommand(command)
      channel.setPty(allocatePty)
      val stdout = channel.inputStream
      val stderr: InputStream = channel.extInputStream
      val stdin = channel.outputStream
      channel.connect()
      val out = if (mergeStderrIntoStdout) SequenceInputStream(stdout, stderr) else stdout
      val err = if (mergeStderrIntoStdout) InputStream.nullInputStream() else stderr
      return SshExecProcess(SshChannel(channel), out, err, stdin)
    }
    catch (e: com.jcraft.jsch.JSchException) {
      throw SshException("Cannot run '$command': ${e.message}", e)
    }
  }
}
