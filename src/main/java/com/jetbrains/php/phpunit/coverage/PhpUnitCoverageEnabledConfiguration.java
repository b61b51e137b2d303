/*
 * Coverage settings for PHPUnit run configurations that are bound to PhpUnitCoverageRunner when
 * created and use "@" as the separator in coverage file names.
 */
package com.jetbrains.php.phpunit.coverage;

import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.jetbrains.php.phpunit.PhpUnitLocalRunConfiguration;

public class PhpUnitCoverageEnabledConfiguration extends CoverageEnabledConfiguration {

  public PhpUnitCoverageEnabledConfiguration(PhpUnitLocalRunConfiguration runConfiguration) {
    super(runConfiguration);
    setCoverageRunner(CoverageRunner.getInstance(PhpUnitCoverageRunner.class));
  }

  @Override
  protected String coverageFileNameSeparator() {
    return "@";
  }
}
