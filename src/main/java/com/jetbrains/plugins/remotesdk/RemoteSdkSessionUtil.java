package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.SshException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteSdkSessionUtil {
  private RemoteSdkSessionUtil() {
  }

  /**
   * Opens (or reuses) the session of the builder under the modal "Connecting to" task; a failure is reported as a
   * RemoteSdkException with the SSH message.
   */
  public static void checkConnection(@NotNull ConnectionBuilder connectionBuilder, @Nullable Project project) throws RemoteSdkException {
    // The check runs as a modal task.
    CheckConnectionModalTask task = new CheckConnectionModalTask(project, connectionBuilder);
    ProgressManager.getInstance().run(task);
    // Read after run returns. This throws whatever failure the task recorded.
    task.checkConnectionResult();
  }

  public static void checkConnectionInBackground(@NotNull ConnectionBuilder connectionBuilder) throws RemoteSdkException {
    try {
      // A session that connects but reports itself closed also counts as a failure.
      if (!connectionBuilder.connect().isConnected()) {
        throw new RemoteSdkException("Connection is closed");
      }
    }
    catch (SshException e) {
      // The SSH message is kept as the text, and the original exception is attached as the cause.
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }

  /**
   * The check under a progress indicator: a cancelled indicator stops it before it connects.
   */
  public static void doCheckConnection(@NotNull ProgressIndicator indicator, @NotNull ConnectionBuilder connectionBuilder)
    throws RemoteSdkException {
    // Cancellation is checked once, before connecting. A cancel during the connect itself does not
    // stop it.
    indicator.checkCanceled();
    checkConnectionInBackground(connectionBuilder);
  }
}
