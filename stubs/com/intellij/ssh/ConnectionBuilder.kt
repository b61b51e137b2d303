// Stand-in for the IDE platform's SSH ConnectionBuilder: sessions, exec and sftp channels over JSch.
package com.intellij.ssh

import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.ui.SshPasswordPrompt
import com.jcraft.jsch.ChannelSftp

class ConnectionBuilder(private val credentials: RemoteCredentials,
                        private val allowDialogs: Boolean,
                        private val prompt: SshPasswordPrompt?) {
  fun connect(): SshSession = SshConnections.getSession(credentials, allowDialogs, prompt)

  fun execBuilder(command: String): ExecBuilder = ExecBuilder(connect(), command)

  fun shellBuilder(): ShellBuilder = ShellBuilder(connect())

  fun openSftpChannel(): SftpChannel {
    val channel = connect().jschSession.openChannel("sftp") as ChannelSftp
    channel.connect()
    return SftpChannel(channel)
  }
}
