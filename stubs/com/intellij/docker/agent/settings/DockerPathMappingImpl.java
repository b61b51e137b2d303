// Stand-in for the IDE platform's DockerPathMappingImpl: a local folder as the engine's virtual machine sees it.
package com.intellij.docker.agent.settings;

public class DockerPathMappingImpl {
  private String myVirtualMachinePath;
  private String myLocalPath;

  public DockerPathMappingImpl() {
  }

  public DockerPathMappingImpl(String virtualMachinePath, String localPath) {
    myVirtualMachinePath = virtualMachinePath;
    myLocalPath = localPath;
  }

  public String getVirtualMachinePath() { return myVirtualMachinePath; }

  public void setVirtualMachinePath(String virtualMachinePath) { myVirtualMachinePath = virtualMachinePath; }

  public String getLocalPath() { return myLocalPath; }

  public void setLocalPath(String localPath) { myLocalPath = localPath; }
}
