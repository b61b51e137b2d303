// Stand-in for the IDE platform's DockerVolumeBindingImpl: one host path bound into a container.
package com.intellij.docker.agent.settings;

public class DockerVolumeBindingImpl {
  private String myHostPath;
  private String myContainerPath;

  public DockerVolumeBindingImpl() {
  }

  public DockerVolumeBindingImpl(String hostPath, String containerPath) {
    myHostPath = hostPath;
    myContainerPath = containerPath;
  }

  public String getHostPath() { return myHostPath; }

  public void setHostPath(String hostPath) { myHostPath = hostPath; }

  public String getContainerPath() { return myContainerPath; }

  public void setContainerPath(String containerPath) { myContainerPath = containerPath; }
}
