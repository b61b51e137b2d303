// Stand-in for the IDE platform's SSH process: a remote command seen as a java.lang.Process.
package com.intellij.ssh.process;

import com.intellij.ssh.channels.SshChannel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class SshExecProcess extends SshProcess<SshChannel> {
  private final SshChannel myChannel;
  private final InputStream myStdout;
  private final InputStream myStderr;
  private final OutputStream myStdin;

  public SshExecProcess(SshChannel channel, InputStream stdout, InputStream stderr, OutputStream stdin) {
    myChannel = channel;
    myStdout = stdout;
    myStderr = stderr;
    myStdin = stdin;
  }

  public SshChannel getChannel() { return myChannel; }

  @Override public OutputStream getOutputStream() { return myStdin; }
  @Override public InputStream getInputStream() { return myStdout; }
  @Override public InputStream getErrorStream() { return myStderr; }

  @Override
  public int waitFor() throws InterruptedException {
    while (!myChannel.isClosed()) Thread.sleep(20);
    return exitValue();
  }

  @Override
  public boolean waitFor(long timeout, TimeUnit unit) throws InterruptedException {
    long end = System.nanoTime() + unit.toNanos(timeout);
    while (!myChannel.isClosed()) {
      if (System.nanoTime() > end) return false;
      Thread.sleep(20);
    }
    return true;
  }

  @Override
  public int exitValue() {
    if (!myChannel.isClosed()) throw new IllegalThreadStateException("Remote process is still running");
    int status = myChannel.getExitStatus();
    // a channel closed without an exit status was killed
    return status < 0 ? 137 : status;
  }

  @Override public boolean isAlive() { return !myChannel.isClosed(); }

  @Override public void destroy() { myChannel.terminate(false); }

  @Override
  public boolean killProcessTree() {
    myChannel.terminate(true);
    return true;
  }

  @Override
  public Process destroyForcibly() {
    myChannel.terminate(true);
    return this;
  }
}
