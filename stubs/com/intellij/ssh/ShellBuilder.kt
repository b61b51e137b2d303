// Stand-in for the IDE platform's SSH shell builder: opens an interactive shell on a JSch shell channel.
package com.intellij.ssh

import com.intellij.ssh.channels.ShellChannel
import com.jcraft.jsch.ChannelShell

class ShellBuilder internal constructor(private val session: SshSession) {
  private var allocatePty = false

  fun withAllocatePty(allocate: Boolean): ShellBuilder {
    allocatePty = allocate
    return this
  }

  fun openChannel(): ShellChannel {
    try {
      val channel = session.jschSession.openChannel("shell") as ChannelShell
      channel.setPty(allocatePty)
      val shell = ShellChannel(session, channel)
      channel.connect()
      return shell
    }
    catch (e: com.jcraft.jsch.JSchException) {
      throw SshException("Cannot open a shell: ${e.message}", e)
    }
  }
}
