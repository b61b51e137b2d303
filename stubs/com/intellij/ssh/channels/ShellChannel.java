// Stand-in for the IDE platform's SSH shell channel: an interactive shell over a JSch shell channel.
package com.intellij.ssh.channels;

import com.intellij.ssh.SshSession;
import com.jcraft.jsch.ChannelShell;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellChannel {
  private final SshSession mySession;
  private final ChannelShell myChannel;
  private final InputStream myInput;
  private final OutputStream myOutput;

  public ShellChannel(SshSession session, ChannelShell channel) throws IOException {
    mySession = session;
    myChannel = channel;
    myInput = channel.getInputStream();
    myOutput = channel.getOutputStream();
  }

  public SshSession getSession() { return mySession; }

  public InputStream getInputStream() { return myInput; }

  public OutputStream getOutputStream() { return myOutput; }

  public boolean isConnected() { return myChannel.isConnected() && !myChannel.isClosed(); }

  public boolean isClosed() { return myChannel.isClosed(); }

  public int getExitStatus() { return myChannel.getExitStatus(); }

  public void setPtySize(int columns, int rows, int widthPixels, int heightPixels) {
    myChannel.setPtySize(columns, rows, widthPixels, heightPixels);
  }

  public void close() {
    myChannel.disconnect();
  }

}
