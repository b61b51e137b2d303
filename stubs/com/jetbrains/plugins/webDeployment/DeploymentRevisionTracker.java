// Stand-in for the web deployment plug-in's DeploymentRevisionTracker: records which revision was uploaded; DEAF records nothing.
package com.jetbrains.plugins.webDeployment;

public interface DeploymentRevisionTracker {
  DeploymentRevisionTracker DEAF = new DeploymentRevisionTracker() {
    @Override
    public void uploaded(String localPath, String remotePath) { }
  };

  void uploaded(String localPath, String remotePath);
}
