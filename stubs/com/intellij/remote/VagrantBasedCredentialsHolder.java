// Stand-in for the IDE platform's VagrantBasedCredentialsHolder: a Vagrant machine and the folder of its Vagrantfile.
package com.intellij.remote;

import java.util.Objects;

public class VagrantBasedCredentialsHolder {
  private String myVagrantFolder;
  private String myMachineName;

  public VagrantBasedCredentialsHolder() { }

  public VagrantBasedCredentialsHolder(String vagrantFolder, String machineName) {
    myVagrantFolder = vagrantFolder;
    myMachineName = machineName;
  }

  public String getVagrantFolder() { return myVagrantFolder; }

  public void setVagrantFolder(String vagrantFolder) { myVagrantFolder = vagrantFolder; }

  public String getMachineName() { return myMachineName; }

  public void setMachineName(String machineName) { myMachineName = machineName; }

  @Override
  public boolean equals(Object o) {
    return o instanceof VagrantBasedCredentialsHolder h && Objects.equals(myVagrantFolder, h.myVagrantFolder) && Objects.equals(myMachineName, h.myMachineName);
  }

  @Override
  public int hashCode() { return Objects.hash(myVagrantFolder, myMachineName); }
}
