// Stand-in for the IDE platform's DockerExecProcess: a process running in a container on a Docker engine.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.remote.RemoteProcess;
import com.intellij.remoteServer.util.ServerRuntimeException;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public abstract class DockerExecProcess extends RemoteProcess {
  public static final class Factory {
    private Factory() {
    }

    /** Creates and starts a container that is removed when its process ends; there is no Docker engine here, so this always fails. */
    public static @NotNull DockerExecProcess startProcessWithRemove(@NotNull RemoteDockerRuntime runtime,
                                                                    @NotNull DockerAgentDeploymentConfigImpl config)
      throws IOException, ServerRuntimeException {
      throw new ServerRuntimeException("No Docker engine is available to start a container of " + config.getImageId());
    }
  }
}
