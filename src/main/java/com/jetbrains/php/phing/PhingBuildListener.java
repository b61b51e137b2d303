/*
 * Callback receiving a build's exit code, with a no-op NULL listener and the codes below.
 */
package com.jetbrains.php.phing;

public interface PhingBuildListener {
  PhingBuildListener NULL = new PhingBuildListener() {
    @Override
    public void buildFinished(int exitCode) {

    }
  };

  int FINISHED_SUCCESSFULLY = 0;
  int ABORTED = 1;
  int FAILED_TO_RUN = 2;

  void buildFinished(int exitCode);
}
