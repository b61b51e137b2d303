/*
 * Helper script manager for WSL interpreters. getInstance resolves the distribution from the SDK
 * data, and getHelperScript turns the bundled helper script's local file path into the path seen
 * inside that distribution. update does nothing.
 */
package com.jetbrains.php.remote.wsl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.run.PhpExecutionUtil;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpWslHelpersManager extends PhpSdkHelpersManager {
  private final WSLDistribution myDistribution;

  public static PhpWslHelpersManager getInstance(PhpRemoteSdkAdditionalData sdkData) {
    WSLDistribution distribution = PhpWslUtils.getWslDistribution(sdkData);
    return new PhpWslHelpersManager(distribution);
  }

  public PhpWslHelpersManager(WSLDistribution distribution) {
    myDistribution = distribution;
  }

  @Nullable
  @Override
  protected String getHelperScript(@NotNull String scriptName, Class<?> clazz) throws ExecutionException {
    // The translated path is returned as is, so it can be null when the path cannot be expressed
    // inside WSL, which matches the @Nullable declaration.
    return myDistribution.getWslPath(PhpExecutionUtil.getHelperScriptFile(scriptName, false, clazz).getPath());
  }

  /**
   * Nothing is refreshed here, unlike the base manager's update.
   */
  @Override
  public void update(@NotNull Project project, @Nullable JComponent parent) {
    // Do nothing
  }
}
