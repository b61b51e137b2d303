// Stand-in for the IDE platform's Docker agent: what carries out calls on a Docker engine.
package com.intellij.docker.agent;

import org.jetbrains.annotations.NotNull;

public interface DockerAgent {
  /** The engine's address, e.g. unix:///var/run/docker.sock. */
  @NotNull String getApiUrl();
}
