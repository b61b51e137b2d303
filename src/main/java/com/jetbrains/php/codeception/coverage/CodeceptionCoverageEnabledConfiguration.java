/*
 * Carries coverage settings for a Codeception run configuration. The constructor selects the
 * PhpUnit coverage runner, so Codeception coverage data is read in the PhpUnit format.
 */
package com.jetbrains.php.codeception.coverage;

import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.jetbrains.php.codeception.run.CodeceptionRunConfiguration;
import com.jetbrains.php.phpunit.coverage.PhpUnitCoverageRunner;

public class CodeceptionCoverageEnabledConfiguration extends CoverageEnabledConfiguration {
  public CodeceptionCoverageEnabledConfiguration(CodeceptionRunConfiguration conf) {
    super(conf);
    setCoverageRunner(CoverageRunner.getInstance(PhpUnitCoverageRunner.class));
  }
}
