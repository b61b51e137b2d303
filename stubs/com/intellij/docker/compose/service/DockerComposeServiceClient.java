// Stand-in for the IDE platform's DockerComposeServiceClient: makes the Compose service commands of one engine.
package com.intellij.docker.compose.service;

import com.intellij.docker.compose.service.commands.ComposeServiceExecCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import org.jetbrains.annotations.NotNull;

public final class DockerComposeServiceClient {
  private final RemoteDockerRuntime myRuntime;

  private DockerComposeServiceClient(@NotNull RemoteDockerRuntime runtime) {
    myRuntime = runtime;
  }

  public static @NotNull DockerComposeServiceClient getInstance(@NotNull RemoteDockerRuntime runtime) {
    return new DockerComposeServiceClient(runtime);
  }

  public @NotNull ComposeServiceExecCmd execServiceCmd() { return new ComposeServiceExecCmd(myRuntime); }

  public @NotNull ComposeServiceRunCmd runServiceCmd() { return new ComposeServiceRunCmd(myRuntime); }

  public @NotNull ComposeServiceUpCmd upServicesCmd() { return new ComposeServiceUpCmd(myRuntime); }
}
