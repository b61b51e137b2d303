// Stand-in for the IDE platform's ComposeServiceRunCmd: `docker compose run`, a new container of a service.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposeServiceRunCmd extends AbstractServiceCmd<ComposeServiceRunCmd> {
  private RestartPolicy myRestartPolicy;
  private boolean myNoDeps;
  private boolean myRemove;

  public ComposeServiceRunCmd(@NotNull RemoteDockerRuntime runtime) {
    super(runtime, "run");
  }

  public @Nullable RestartPolicy getRestartPolicy() { return myRestartPolicy; }

  public boolean isNoDeps() { return myNoDeps; }

  public boolean isRemove() { return myRemove; }

  public @NotNull ComposeServiceRunCmd withRestartPolicy(@NotNull RestartPolicy restartPolicy) {
    myRestartPolicy = restartPolicy;
    return this;
  }

  /** Whether the services this one depends on are left unstarted. */
  public @NotNull ComposeServiceRunCmd withNoDeps(boolean noDeps) {
    myNoDeps = noDeps;
    return this;
  }

  /** Whether the container is removed when it exits. */
  public @NotNull ComposeServiceRunCmd withRemove(boolean remove) {
    myRemove = remove;
    return this;
  }
}
