/*
 * Plugs Codeception into the PhpUnit coverage engine. It claims only Codeception run
 * configurations and wraps them in CodeceptionCoverageEnabledConfiguration. It builds suites only
 * for that wrapper type.
 */
package com.jetbrains.php.codeception.coverage;

import com.intellij.coverage.CoverageFileProvider;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.jetbrains.php.codeception.run.CodeceptionRunConfiguration;
import com.jetbrains.php.phpunit.coverage.PhpUnitCoverageEngine;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class CodeceptionCoverageEngine extends PhpUnitCoverageEngine {
  @Override
  public boolean isApplicableTo(@NotNull RunConfigurationBase conf) {
    return conf instanceof CodeceptionRunConfiguration;
  }

  @NotNull
  @Override
  public CoverageEnabledConfiguration createCoverageEnabledConfiguration(@NotNull RunConfigurationBase conf) {
    return new CodeceptionCoverageEnabledConfiguration((CodeceptionRunConfiguration)conf);
  }

  @Override
  public CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner,
                                           @NotNull String name,
                                           @NotNull CoverageFileProvider coverageDataFileProvider,
                                           @NotNull CoverageEnabledConfiguration config) {
    // Only configurations made by createCoverageEnabledConfiguration get a suite; any other kind
    // gets null.
    if (config instanceof CodeceptionCoverageEnabledConfiguration ){
      // The suite is stamped with the current time in milliseconds and tied to the project of the
      // wrapped run configuration.
      return createCoverageSuite(
        covRunner, name, coverageDataFileProvider,
        null, new Date().getTime(), null, false, false, true, config.getConfiguration().getProject());
    }
    return null;
  }
}
