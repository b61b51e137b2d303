// Stand-in for the IDE platform's ComposeServiceExecCmd: `docker compose exec` in a service's running container.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import org.jetbrains.annotations.NotNull;

public class ComposeServiceExecCmd extends AbstractServiceCmd<ComposeServiceExecCmd> {
  private boolean mySetupWorkingDirectory;
  private boolean myNoPty;

  public ComposeServiceExecCmd(@NotNull RemoteDockerRuntime runtime) {
    super(runtime, "exec");
  }

  public boolean isSetupWorkingDirectory() { return mySetupWorkingDirectory; }

  public boolean isNoPty() { return myNoPty; }

  /** Whether the working directory is passed to exec (Compose file format 3.6 and later). */
  public @NotNull ComposeServiceExecCmd withSetupWorkingDirectory(boolean setupWorkingDirectory) {
    mySetupWorkingDirectory = setupWorkingDirectory;
    return this;
  }

  public @NotNull ComposeServiceExecCmd withNoPty(boolean noPty) {
    myNoPty = noPty;
    return this;
  }
}
