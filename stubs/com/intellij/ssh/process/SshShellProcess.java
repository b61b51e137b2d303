// Stand-in for the IDE platform's SSH shell process: a remote interactive shell seen as a java.lang.Process.
package com.intellij.ssh.process;

import com.intellij.ssh.SshSession;
import com.intellij.ssh.channels.ShellChannel;

import java.io.InputStream;
import java.io.OutputStream;

public class SshShellProcess extends SshProcess<ShellChannel> {
  private final ShellChannel myChannel;

  public SshShellProcess(ShellChannel channel) { myChannel = channel; }

  public ShellChannel getChannel() { return myChannel; }

  public SshSession getSession() { return myChannel.getSession(); }

  @Override public OutputStream getOutputStream() { return myChannel.getOutputStream(); }
  @Override public InputStream getInputStream() { return myChannel.getInputStream(); }
  @Override public InputStream getErrorStream() { return InputStream.nullInputStream(); }

  @Override
  public int waitFor() throws InterruptedException {
    while (!myChannel.isClosed()) Thread.sleep(20);
    return exitValue();
  }

  @Override
  public int exitValue() {
    if (!myChannel.isClosed()) throw new IllegalThreadStateException("Remote shell is still running");
    return Math.max(myChannel.getExitStatus(), 0);
  }

  @Override public boolean isAlive() { return !myChannel.isClosed(); }

  @Override public void destroy() { myChannel.close(); }

  @Override
  public boolean killProcessTree() {
    myChannel.close();
    return true;
  }
}
