// Stand-in for the IDE platform's RemoteDockerRuntimeUtil: file transfers between a container and the local disk.
package com.intellij.docker;

import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.remoteServer.util.ServerRuntimeException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class RemoteDockerRuntimeUtil {
  private RemoteDockerRuntimeUtil() {
  }

  /** Copies a file out of the container to the target file; this needs the Docker engine, and there is none here. */
  public static void download(@NotNull DockerAgentContainer container, @NotNull DockerAgent agent, @NotNull String containerPath,
                              @NotNull File target, @Nullable Map<String, String> options, @Nullable ProgressIndicator indicator)
    throws IOException, ExecutionException, ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine is available to copy " + containerPath + " from " + container.getContainerId());
  }
}
