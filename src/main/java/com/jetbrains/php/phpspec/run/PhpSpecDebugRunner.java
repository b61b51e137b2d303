/*
 * Debug runner for PhpSpec run configurations, bound to PhpSpecRunConfiguration through the base
 * class and identified by a fixed runner id.
 */
package com.jetbrains.php.phpspec.run;

import com.jetbrains.php.testFramework.run.PhpTestDebugRunner;

import org.jetbrains.annotations.NotNull;

final class PhpSpecDebugRunner extends PhpTestDebugRunner<PhpSpecRunConfiguration> {

  public PhpSpecDebugRunner() {
    super(PhpSpecRunConfiguration.class);
  }

  @NotNull
  @Override
  public String getRunnerId() {
    return "PhpSpecDebugRunner";
  }
}
