// Stand-in for the web deployment plug-in's RemoteHostTask: a background task that opens a connection to a server and runs operations on it.
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.ssh.interaction.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;

public abstract class RemoteHostTask extends Task.Backgroundable {
  protected final Project myProject;
  private final ConnectionOwner myConnectionOwner;
  protected final Deployable myServer;
  protected final PublishConfig myPublishConfig;

  protected RemoteHostTask(@NotNull Project project, @NotNull ConnectionOwner connectionOwner, @NotNull Deployable server,
                           @NotNull PublishConfig publishConfig, @NotNull String title, boolean background,
                           @NotNull DeploymentRevisionTracker revisionTracker, @NotNull DeploymentMode mode) {
    super(project, title, true);
    myProject = project;
    myConnectionOwner = connectionOwner;
    myServer = server;
    myPublishConfig = publishConfig;
  }

  protected abstract boolean executeOperations(ExecutionContextBase baseContext, RemoteConnection connection);

  protected abstract void print(String message, ConsoleViewContentType contentType);

  protected abstract void showBalloon(MessageType type, String message, boolean force);

  /** Opens the connection, runs the operations and releases it; false when connecting or an operation failed. */
  protected boolean doRun(@NotNull ProgressIndicator indicator) {
    RemoteConnection connection;
    try {
      connection = RemoteConnectionManager.getInstance().openConnection(myConnectionOwner, getTitle(), myServer,
                                                                         FileTransferConfig.Origin.Default, null, indicator);
    }
    catch (FileSystemException e) {
      print(PublishUtils.getMessage(e, true), ConsoleViewContentType.ERROR_OUTPUT);
      return false;
    }
    try {
      return executeOperations(new ExecutionContextBase(indicator, connection), connection);
    }
    finally {
      connection.release();
    }
  }

  @Override
  public void run(@NotNull ProgressIndicator indicator) { doRun(indicator); }

  /** Runs the task now. */
  public void execute() throws com.intellij.execution.ExecutionException { queue(); }
}
