// Stand-in for the IDE platform's DockerEnvVarImpl: one environment variable set in a container.
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerEnvVarImpl {
  private String myName;
  private String myValue;

  public DockerEnvVarImpl() {
  }

  public DockerEnvVarImpl(String name, String value) {
    myName = name;
    myValue = value;
  }

  public String getName() { return myName; }

  public void setName(String name) { myName = name; }

  public String getValue() { return myValue; }

  public void setValue(String value) { myValue = value; }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerEnvVarImpl other && Objects.equals(myName, other.myName) && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() { return Objects.hash(myName, myValue); }
}
