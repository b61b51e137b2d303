// Stand-in for the web deployment plug-in's ExecutionContextBase: the progress and connection a remote host task runs its operations with.
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.progress.ProgressIndicator;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import org.jetbrains.annotations.NotNull;

public class ExecutionContextBase {
  private final ProgressIndicator myProgressIndicator;
  private final RemoteConnection myConnection;

  public ExecutionContextBase(@NotNull ProgressIndicator progressIndicator, @NotNull RemoteConnection connection) {
    myProgressIndicator = progressIndicator;
    myConnection = connection;
  }

  public ProgressIndicator getProgressIndicator() { return myProgressIndicator; }

  public RemoteConnection getConnection() { return myConnection; }
}
