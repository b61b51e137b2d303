/*
 * Coverage result manager for WSL interpreters. copyFromRemote does nothing, and
 * processCoverageFile only converts a local coverage file path to the distribution's WSL path.
 */
package com.jetbrains.php.remote.wsl;

import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.phpunit.coverage.PhpRemoteCoverageResultManager;

import org.jetbrains.annotations.NotNull;

public class PhpWslCoverageResultsManager extends PhpRemoteCoverageResultManager {
  private final WSLDistribution myDistribution;

  public PhpWslCoverageResultsManager(@NotNull PhpRemoteSdkAdditionalData sdkData) {
    super(sdkData);
    // Resolved once here; processCoverageFile dereferences it on every call.
    myDistribution = PhpWslUtils.getWslDistribution(sdkData);
  }

  @Override
  protected void copyFromRemote(@NotNull Project project) {
  }

  @NotNull
  @Override
  public String processCoverageFile(@NotNull final String localPath) {
    String remotePath = myDistribution.getWslPath(localPath);
    // A null result means the path has no WSL form, and the method is declared @NotNull, so it
    // throws instead.
    if (remotePath == null) {
      throw new IllegalStateException("Can not translate localPath: " + localPath + " to wsl path");
    }

    return remotePath;
  }
}
