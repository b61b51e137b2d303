// Stand-in for the IDE platform's DockerComposeCredentialsHolder: the Docker server, Compose files and service an interpreter runs in.
package com.intellij.docker.remote;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class DockerComposeCredentialsHolder {
  private String myAccountName;
  private String myComposeServiceName;
  private List<String> myComposeFilePaths = new ArrayList<>();

  public String getAccountName() { return myAccountName; }

  public void setAccountName(String accountName) { myAccountName = accountName; }

  public String getComposeServiceName() { return myComposeServiceName; }

  public void setComposeServiceName(String composeServiceName) { myComposeServiceName = composeServiceName; }

  public @NotNull List<String> getComposeFilePaths() { return myComposeFilePaths; }

  public void setComposeFilePaths(@NotNull List<String> composeFilePaths) { myComposeFilePaths = composeFilePaths; }
}
