// Stand-in for the IDE platform's DockerVolumeBindingImpl: one host path bound into a container.
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerVolumeBindingImpl implements DockerVolumeBinding {
  private String myHostPath;
  private String myContainerPath;
  private boolean myReadOnly;

  public DockerVolumeBindingImpl() {
  }

  public DockerVolumeBindingImpl(String hostPath, String containerPath) {
    myHostPath = hostPath;
    myContainerPath = containerPath;
  }

  public DockerVolumeBindingImpl(String hostPath, String containerPath, boolean readOnly) {
    this(hostPath, containerPath);
    myReadOnly = readOnly;
  }

  public String getHostPath() { return myHostPath; }

  public void setHostPath(String hostPath) { myHostPath = hostPath; }

  public String getContainerPath() { return myContainerPath; }

  public void setContainerPath(String containerPath) { myContainerPath = containerPath; }

  @Override
  public boolean isReadOnly() { return myReadOnly; }

  public void setReadOnly(boolean readOnly) { myReadOnly = readOnly; }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerVolumeBindingImpl other && myReadOnly == other.myReadOnly &&
           Objects.equals(myHostPath, other.myHostPath) && Objects.equals(myContainerPath, other.myContainerPath);
  }

  @Override
  public int hashCode() { return Objects.hash(myHostPath, myContainerPath, myReadOnly); }
}
