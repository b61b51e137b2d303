// Stand-in for the IDE platform's DockerPortBindingImpl: a container port published on a host address and port.
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerPortBindingImpl {
  private int myContainerPort;
  private String myProtocol = "tcp";
  private String myHostIp;
  private String myHostPort;

  public DockerPortBindingImpl() {
  }

  public DockerPortBindingImpl(int containerPort, String protocol, String hostIp, String hostPort) {
    myContainerPort = containerPort;
    myProtocol = protocol;
    myHostIp = hostIp;
    myHostPort = hostPort;
  }

  public int getContainerPort() { return myContainerPort; }

  public void setContainerPort(int containerPort) { myContainerPort = containerPort; }

  public String getProtocol() { return myProtocol; }

  public void setProtocol(String protocol) { myProtocol = protocol; }

  public String getHostIp() { return myHostIp; }

  public void setHostIp(String hostIp) { myHostIp = hostIp; }

  public String getHostPort() { return myHostPort; }

  public void setHostPort(String hostPort) { myHostPort = hostPort; }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerPortBindingImpl other && myContainerPort == other.myContainerPort && Objects.equals(myProtocol, other.myProtocol) &&
           Objects.equals(myHostIp, other.myHostIp) && Objects.equals(myHostPort, other.myHostPort);
  }

  @Override
  public int hashCode() { return Objects.hash(myContainerPort, myProtocol, myHostIp, myHostPort); }
}
