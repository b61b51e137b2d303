// Stand-in for the IDE platform's DockerAgentContainer: a container that exists on a Docker engine.
package com.intellij.docker.agent;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.Map;

public interface DockerAgentContainer {
  @NotNull String getContainerId();

  /** The container's labels, e.g. com.docker.compose.service and com.docker.compose.container-number. */
  @NotNull Map<String, String> getContainerLabels();

  /** Packs the local file or folder and unpacks it into the container's folder. */
  void copyArchiveToContainer(@NotNull String containerFolder, @NotNull String localPath) throws IOException;
}
