// Stand-in for the IDE platform's DockerLinkImpl: a link from a container to another one under an alias.
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerLinkImpl {
  private String myName;
  private String myAlias;

  public DockerLinkImpl() {
  }

  public DockerLinkImpl(String name, String alias) {
    myName = name;
    myAlias = alias;
  }

  public String getName() { return myName; }

  public void setName(String name) { myName = name; }

  public String getAlias() { return myAlias; }

  public void setAlias(String alias) { myAlias = alias; }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerLinkImpl other && Objects.equals(myName, other.myName) && Objects.equals(myAlias, other.myAlias);
  }

  @Override
  public int hashCode() { return Objects.hash(myName, myAlias); }
}
