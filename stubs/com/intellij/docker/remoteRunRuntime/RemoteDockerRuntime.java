// Stand-in for the IDE platform's RemoteDockerRuntime: a connection to a Docker engine (there is none here).
package com.intellij.docker.remoteRunRuntime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.util.ServerRuntimeException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteDockerRuntime {
  /** Connects to the account's engine; there is no Docker engine here, so this always fails. */
  public static @NotNull RemoteDockerRuntime create(@NotNull DockerCloudConfiguration configuration, @Nullable Project project)
    throws ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine is available");
  }

  /** What carries out this runtime's calls on the engine; there is no Docker engine here, so this always fails. */
  public @NotNull DockerAgent getAgentExecutor() throws ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine is available");
  }
}
