package com.jetbrains.plugins.remotesdk.console;

import com.intellij.execution.CommandLineUtil;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilders;
import com.intellij.ssh.SshException;
import com.intellij.ssh.SshSession;
import com.intellij.ssh.channels.ShellChannel;
import com.intellij.ssh.process.SshShellProcess;
import com.jediterm.terminal.ProcessTtyConnector;
import com.jediterm.terminal.TtyConnector;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.terminal.AbstractTerminalRunner;

/**
 * Runs a terminal over an SSH shell. {@link #connect()} opens the shell up front (in the background, so that a failure can be
 * reported before a terminal is shown) and keeps it for the first terminal session; later sessions open their own shells.
 */
public class SshTerminalCachingRunner extends AbstractTerminalRunner<SshShellProcess> {
  private final RemoteCredentials myCredentials;
  private final Charset myCharset;
  /**
   * Guarded by this. Holds at most one open shell waiting for the next session.
   */
  private ShellChannel myCachedChannel;

  public SshTerminalCachingRunner(@NotNull Project project, @NotNull RemoteCredentials credentials, @Nullable Charset charset) {
    super(project);
    myCredentials = credentials;
    myCharset = charset != null ? charset : StandardCharsets.UTF_8;
  }

  /**
   * Connects and opens the shell that the next terminal session takes.
   */
  public void connect() throws RemoteSdkException {
    // Opened outside the lock, so a slow connection does not hold up takeCachedChannel.
    ShellChannel channel = openChannel();
    synchronized (this) {
      // A second connect replaces the earlier shell, which is closed so that it is not left open.
      if (myCachedChannel != null) myCachedChannel.close();
      myCachedChannel = channel;
    }
  }

  private @NotNull ShellChannel openChannel() throws RemoteSdkException {
    try {
      return ConnectionBuilders.connectionBuilder(myCredentials, myProject, true, null, null)
        .shellBuilder()
        .withAllocatePty(true)
        .openChannel();
    }
    catch (SshException e) {
      // Same message, so callers can report the SSH failure as it was.
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }

  private synchronized @Nullable ShellChannel takeCachedChannel() {
    ShellChannel channel = myCachedChannel;
    // Cleared even when the shell is closed, so a shell is never handed out twice; the caller then
    // opens a new one.
    myCachedChannel = null;
    return channel != null && !channel.isClosed() ? channel : null;
  }

  @Override
  public SshShellProcess createProcess(@Nullable String directory) throws Exception {
    ShellChannel channel = takeCachedChannel();
    if (channel == null) channel = openChannel();
    if (directory != null) {
      // typed into the shell before anything else, as the user would
      OutputStream input = channel.getOutputStream();
      // Quoted so that a folder with spaces or shell characters reaches cd as one argument;
      // encoded like the terminal's own input.
      input.write(("cd " + CommandLineUtil.posixQuote(directory) + "\n").getBytes(myCharset));
      // Flushed so that the cd is sent before anything the user types.
      input.flush();
    }
    return new SshShellProcess(channel);
  }

  @Override
  protected ProcessHandler createProcessHandler(SshShellProcess process) {
    return new SshShellProcessHandler(process);
  }

  @Override
  public @NotNull TtyConnector createTtyConnector(@NotNull SshShellProcess process) {
    return new ProcessTtyConnector(process, myCharset) {
      @Override
      public String getName() {
        return process.getSession().getHost();
      }

      @Override
      public boolean isConnected() {
        return !process.getChannel().isClosed();
      }

      @Override
      public void close() {
        process.getChannel().close();
      }
    };
  }

  @Override
  public @NotNull String getTerminalConnectionName(@NotNull SshShellProcess process) {
    SshSession session = process.getSession();
    // For example "me@build-box:22".
    return session.getUserName() + "@" + session.getHost() + ":" + session.getPort();
  }

  /**
   * host:port of the credentials, for progress titles.
   */
  public @NotNull String runningTargetName() {
    return myCredentials.getHost() + ":" + myCredentials.getLiteralPort();
  }

  /**
   * Reports the remote shell's end; its output is read by the terminal, not by the handler.
   */
  private static final class SshShellProcessHandler extends ProcessHandler {
    private final SshShellProcess myProcess;

    private SshShellProcessHandler(@NotNull SshShellProcess process) {
      myProcess = process;
    }

    @Override
    public void startNotify() {
      // A repeated call must not start a second waiter thread.
      if (isStartNotified()) return;
      super.startNotify();
      Thread waiter = new Thread(() -> {
        int exitCode;
        try {
          exitCode = myProcess.waitFor();
        }
        catch (InterruptedException e) {
          // An interrupted wait still reports termination, with -1 as the exit code.
          exitCode = -1;
        }
        notifyProcessTerminated(exitCode);
      }, "SSH shell waiter");
      // Daemon, so waiting on a shell that never ends does not keep the JVM alive.
      waiter.setDaemon(true);
      waiter.start();
    }

    @Override
    protected void destroyProcessImpl() {
      myProcess.destroy();
    }

    @Override
    protected void detachProcessImpl() {
      try {
        // Detaching closes only the shell's input and leaves the channel open.
        myProcess.getOutputStream().close();
      }
      catch (IOException ignored) {
        // the shell is gone already
      }
      notifyProcessDetached();
    }

    @Override
    public boolean detachIsDefault() {
      // Destroying, not detaching, is the default way to stop the shell.
      return false;
    }

    @Override
    public @Nullable OutputStream getProcessInput() {
      return myProcess.getOutputStream();
    }
  }
}
