// Stand-in for the IDE platform's DockerComposeCredentialsHolder: the Docker server, Compose files and service an interpreter runs in.
package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DockerComposeCredentialsHolder {
  private String myAccountName;
  private String myComposeServiceName;
  private List<String> myComposeFilePaths = new ArrayList<>();
  private List<DockerEnvVarImpl> myEnvs = new ArrayList<>();

  public String getAccountName() { return myAccountName; }

  public void setAccountName(String accountName) { myAccountName = accountName; }

  public String getComposeServiceName() { return myComposeServiceName; }

  public void setComposeServiceName(String composeServiceName) { myComposeServiceName = composeServiceName; }

  public @NotNull List<String> getComposeFilePaths() { return myComposeFilePaths; }

  public void setComposeFilePaths(@NotNull List<String> composeFilePaths) { myComposeFilePaths = composeFilePaths; }

  /** The environment the Compose process runs with (variables the Compose files refer to). */
  public @NotNull List<DockerEnvVarImpl> getEnvs() { return myEnvs; }

  public void setEnvs(@NotNull List<DockerEnvVarImpl> envs) { myEnvs = envs; }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposeCredentialsHolder other && Objects.equals(myAccountName, other.myAccountName) &&
           Objects.equals(myComposeServiceName, other.myComposeServiceName) && Objects.equals(myComposeFilePaths, other.myComposeFilePaths) &&
           Objects.equals(myEnvs, other.myEnvs);
  }

  @Override
  public int hashCode() { return Objects.hash(myAccountName, myComposeServiceName, myComposeFilePaths, myEnvs); }
}
