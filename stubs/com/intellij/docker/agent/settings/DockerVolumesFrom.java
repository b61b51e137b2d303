// Stand-in for the IDE platform's DockerVolumesFrom: a container whose volumes another container mounts.
package com.intellij.docker.agent.settings;

public class DockerVolumesFrom {
  private final String myContainerName;
  private final boolean myReadOnly;

  public DockerVolumesFrom(String containerName, boolean readOnly) {
    myContainerName = containerName;
    myReadOnly = readOnly;
  }

  public String getContainerName() { return myContainerName; }

  public boolean isReadOnly() { return myReadOnly; }
}
