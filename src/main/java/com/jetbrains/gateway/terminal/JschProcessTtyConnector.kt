/*
 * Adapts an SSH shell process to the terminal emulator's connector: the host is the name shown,
 * closing and connection checks go to the shell channel, and pending size changes become the
 * channel's pseudo-terminal size.
 */
package com.jetbrains.gateway.terminal

import com.intellij.ssh.channels.ShellChannel
import com.intellij.ssh.process.SshShellProcess
import com.jediterm.terminal.ProcessTtyConnector
import java.nio.charset.Charset

/**
 * The charset must not be null; a null value makes construction throw.
 */
class JschProcessTtyConnector(process: SshShellProcess, charset: Charset?) : ProcessTtyConnector(process, charset!!) {
  private val myChannel: ShellChannel = process.channel
  private val myHost = process.session.host
  override fun getName(): String {
    return myHost
  }

  override fun close() {
    myChannel.close()
  }

  override fun resizeImmediately() {
    // Sends a resize only when both the character and the pixel sizes are pending.
    if (pendingTermSize != null && pendingPixelSize != null) {
      myChannel.setPtySize(pendingTermSize!!.width,
                           pendingTermSize!!.height,
                           pendingPixelSize.width,
                           pendingPixelSize.height)
    }
  }

  override fun isConnected(): Boolean {
    return myChannel.isConnected
  }
}
