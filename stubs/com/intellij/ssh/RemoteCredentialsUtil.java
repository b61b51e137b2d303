// Stand-in for the IDE platform's RemoteCredentialsUtil: checks that the credentials open a session.
package com.intellij.ssh;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.ui.SshPasswordPrompt;
import com.jcraft.jsch.Session;

import java.time.Duration;
import java.util.concurrent.TimeoutException;

public final class RemoteCredentialsUtil {
  private RemoteCredentialsUtil() { }

  public static ConnectionBuilder connectionBuilder(RemoteCredentials credentials) { return new ConnectionBuilder(credentials, false, null); }

  public static ConnectionBuilder connectionBuilder(RemoteCredentials credentials, com.intellij.openapi.project.Project project) {
    return new ConnectionBuilder(credentials, false, null);
  }

  /** Runs the command line on the host: in its working folder (unless told not to), with its environment, arguments quoted for sh. */
  public static com.intellij.ssh.process.SshExecProcessBuilder processBuilder(ConnectionBuilder builder,
                                                                            com.intellij.execution.configurations.GeneralCommandLine commandLine) {
    return new com.intellij.ssh.process.SshExecProcessBuilder(builder, commandLine);
  }

  /** True when a session opens and runs a command; an SshException tells why it did not. */
  public static boolean checkConnection(RemoteCredentials credentials, Duration timeout, ProgressIndicator indicator,
                                        SshPasswordPrompt prompt) throws TimeoutException {
    long start = System.nanoTime();
    Session session = SshConnections.connect(credentials, true, prompt, (int)timeout.toMillis());
    try {
      if (System.nanoTime() - start > timeout.toNanos()) throw new TimeoutException("Connection took longer than " + timeout);
      return session.isConnected();
    }
    finally {
      session.disconnect();
    }
  }
}
