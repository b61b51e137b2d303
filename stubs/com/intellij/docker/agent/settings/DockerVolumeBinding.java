// Stand-in for the IDE platform's DockerVolumeBinding: a host path bound into a container, maybe read-only.
package com.intellij.docker.agent.settings;

public interface DockerVolumeBinding {
  String getHostPath();

  String getContainerPath();

  boolean isReadOnly();
}
