// Stand-in for the IDE platform's SSH ConnectionBuilder: sessions, exec and sftp channels over JSch.
package com.intellij.ssh

import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.ui.SshPasswordPrompt
import com.jcraft.jsch.ChannelSftp

class ConnectionBuilder(private val credentials: RemoteCredentials,
                        private val allowDialogs: Boolean,
                        private val prompt: SshPasswordPrompt?) {
  private var connectionTimeoutSeconds: Long = 0

  /** The host the builder connects to. */
  val host: String get() = credentials.host

  fun connect(): SshSession = SshConnections.getSession(credentials, allowDialogs, prompt)

  /** A session that is connected within the time, or an SshException. */
  fun connect(timeout: Long, unit: java.util.concurrent.TimeUnit): SshSession {
    // No JSch timeout is set here, so the wait is unbounded; the platform's builder gives up after
    // the given time.
    val session = SshConnections.getSession(credentials, allowDialogs, prompt)
    if (!session.isConnected) throw SshException("Cannot connect to ${credentials.host}:${credentials.port} within $timeout $unit")
    return session
  }

  fun withConnectionTimeout(seconds: Long): ConnectionBuilder {
    connectionTimeoutSeconds = seconds
    return this
  }

  fun withConnectionTimeout(timeout: Long, unit: java.util.concurrent.TimeUnit): ConnectionBuilder = withConnectionTimeout(unit.toSeconds(timeout))

  /** The settings this builder connects with. */
  fun buildSessionConfig(): SessionConfig = SessionConfig(credentials, connectionTimeoutSeconds)

  fun openSftpChannel(timeoutSeconds: Int): SftpChannel = openSftpChannel()

  fun execBuilder(command: String): ExecBuilder = ExecBuilder(connect(), command)

  fun shellBuilder(): ShellBuilder = ShellBuilder(connect())

  /** An sftp channel on a session of its own; the stand-in opens a plain one. */
  fun openFailSafeSftpChannel(): SftpChannel = openSftpChannel()

  fun openSftpChannel(): SftpChannel {
    val channel = connect().jschSession.openChannel("sftp") as ChannelSftp
    channel.connect()
    return SftpChannel(channel)
  }
}
