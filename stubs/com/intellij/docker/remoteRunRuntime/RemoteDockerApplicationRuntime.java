// Stand-in for the IDE platform's RemoteDockerApplicationRuntime: a container made from a deployment config, run to its end.
package com.intellij.docker.remoteRunRuntime;

import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.remoteServer.util.ServerRuntimeException;
import org.jetbrains.annotations.NotNull;

public final class RemoteDockerApplicationRuntime {
  private final RemoteDockerRuntime myRuntime;
  private final DockerAgentDeploymentConfigImpl myConfig;

  private RemoteDockerApplicationRuntime(@NotNull RemoteDockerRuntime runtime, @NotNull DockerAgentDeploymentConfigImpl config) {
    myRuntime = runtime;
    myConfig = config;
  }

  /** Pulls the config's image on the engine and creates the container; there is no Docker engine here, so this always fails. */
  public static @NotNull RemoteDockerApplicationRuntime createWithPullImage(@NotNull RemoteDockerRuntime runtime,
                                                                           @NotNull DockerAgentDeploymentConfigImpl config)
    throws ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine is available to pull " + config.getImageId());
  }

  /** Starts the container and waits for its output; there is no Docker engine here, so this always fails. */
  public @NotNull ProcessOutput startAndGetOutput() throws ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine is available to start " + myConfig.getImageId());
  }
}
