// Stand-in for the IDE platform's DockerExtraHost: a host name added to a container's /etc/hosts.
package com.intellij.docker.remote.settings;

import java.util.Objects;

public class DockerExtraHost {
  private String myHostname;
  private String myIP;

  public DockerExtraHost() {
  }

  public DockerExtraHost(String hostname, String ip) {
    myHostname = hostname;
    myIP = ip;
  }

  public String getHostname() { return myHostname; }

  public void setHostname(String hostname) { myHostname = hostname; }

  public String getIP() { return myIP; }

  public void setIP(String ip) { myIP = ip; }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerExtraHost other && Objects.equals(myHostname, other.myHostname) && Objects.equals(myIP, other.myIP);
  }

  @Override
  public int hashCode() { return Objects.hash(myHostname, myIP); }
}
