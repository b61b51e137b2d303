// Stand-in for the IDE platform's ComposeServiceUpCmd: `docker compose up` of services.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import org.jetbrains.annotations.NotNull;

public class ComposeServiceUpCmd extends AbstractServiceCmd<ComposeServiceUpCmd> {
  public ComposeServiceUpCmd(@NotNull RemoteDockerRuntime runtime) {
    super(runtime, "up");
  }
}
