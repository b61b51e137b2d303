/*
 * Debug runner for Codeception tests: the shared PHP test debug runner does the work, bound to the
 * Codeception run configuration class.
 */
package com.jetbrains.php.codeception.run;

import com.jetbrains.php.testFramework.run.PhpTestDebugRunner;

import org.jetbrains.annotations.NotNull;

public class CodeceptionDebugRunner extends PhpTestDebugRunner<CodeceptionRunConfiguration> {

  public CodeceptionDebugRunner() {
    super(CodeceptionRunConfiguration.class);
  }

  @NotNull
  @Override
  public String getRunnerId() {
    return "CodeceptionDebugRunner";
  }
}
