// Stand-in for the IDE platform's SharedVolume: a named volume shared with a Compose service at a container path.
package com.intellij.docker.compose.service.commands;

public class SharedVolume {
  private final String myVolumeName;
  private final String myContainerPath;

  public SharedVolume(String volumeName, String containerPath) {
    myVolumeName = volumeName;
    myContainerPath = containerPath;
  }

  public String getVolumeName() { return myVolumeName; }

  public String getContainerPath() { return myContainerPath; }
}
