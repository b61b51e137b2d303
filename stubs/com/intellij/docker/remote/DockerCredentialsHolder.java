// Stand-in for the IDE platform's DockerCredentialsHolder: the Docker server and image an interpreter runs in.
package com.intellij.docker.remote;

public class DockerCredentialsHolder {
  private String myAccountName;
  private String myImageName;

  public String getAccountName() { return myAccountName; }

  public void setAccountName(String accountName) { myAccountName = accountName; }

  public String getImageName() { return myImageName; }

  public void setImageName(String imageName) { myImageName = imageName; }
}
