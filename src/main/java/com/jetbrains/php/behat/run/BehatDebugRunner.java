/*
 * Debug runner for Behat run configurations, registered under the runner id "BehatDebugRunner".
 */
package com.jetbrains.php.behat.run;

import com.jetbrains.php.testFramework.run.PhpTestDebugRunner;

import org.jetbrains.annotations.NotNull;

final class BehatDebugRunner extends PhpTestDebugRunner<BehatRunConfiguration> {
  BehatDebugRunner() {
    super(BehatRunConfiguration.class);
  }

  @Override
  public @NotNull String getRunnerId() {
    return "BehatDebugRunner";
  }
}
