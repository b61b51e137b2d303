/*
 * A coverage suite that ties PHP coverage data to PhpUnitCoverageEngine. The full constructor
 * passes every argument straight to BaseCoverageSuite.
 */
package com.jetbrains.php.phpunit.coverage;

import com.intellij.coverage.BaseCoverageSuite;
import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageFileProvider;
import com.intellij.coverage.CoverageRunner;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCoverageSuite extends BaseCoverageSuite {
  /**
   * Leaves every field at its BaseCoverageSuite default.
   */
  public PhpCoverageSuite() {
  }

  public PhpCoverageSuite(final String name,
                          @Nullable final CoverageFileProvider coverageDataFileProvider,
                          final long lastCoverageTimeStamp,
                          final boolean coverageByTestEnabled,
                          final boolean tracingEnabled,
                          final boolean trackTestFolders,
                          final CoverageRunner runner,
                          final Project project) {
    super(name, coverageDataFileProvider, lastCoverageTimeStamp, coverageByTestEnabled, tracingEnabled, trackTestFolders, runner, project);
  }

  @NotNull
  @Override
  public CoverageEngine getCoverageEngine() {
    // Whichever constructor built the suite, it reports the single shared engine instance.
    return PhpUnitCoverageEngine.INSTANCE;
  }
}
