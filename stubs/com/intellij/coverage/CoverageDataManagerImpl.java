// Stand-in for the IDE platform's CoverageDataManagerImpl: tells the coverage listeners that a run's coverage was gathered.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import org.jetbrains.annotations.NotNull;

public final class CoverageDataManagerImpl {
  private CoverageDataManagerImpl() { }

  public static void processGatheredCoverage(@NotNull RunConfigurationBase<?> configuration) {
    CoverageDataManager.getInstance(configuration.getProject()).processGatheredCoverage(configuration);
  }
}
