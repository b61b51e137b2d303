// Stand-in for the IDE platform's SSH channel handle of a running remote command.
package com.intellij.ssh.channels;

import com.jcraft.jsch.ChannelExec;

public class SshChannel {
  private final ChannelExec myChannel;

  public SshChannel(ChannelExec channel) { myChannel = channel; }

  /** Asks the remote process to stop (TERM), or kills it (KILL) when forced. */
  public void terminate(boolean force) {
    try {
      myChannel.sendSignal(force ? "KILL" : "TERM");
    }
    catch (Exception ignored) {
      // the channel is gone already
    }
    if (force) myChannel.disconnect();
  }

  public void close() { myChannel.disconnect(); }

  public boolean isClosed() { return myChannel.isClosed() || !myChannel.isConnected(); }

  public int getExitStatus() { return myChannel.getExitStatus(); }
}
