// Stand-in for the IDE platform's CoverageSuite: the coverage gathered by one run.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ProjectData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CoverageSuite {
  @NotNull String getPresentableName();

  @Nullable String getCoverageDataFileName();

  long getLastCoverageTimeStamp();

  boolean isValid();

  @Nullable ProjectData getCoverageData(@Nullable CoverageDataManager coverageDataManager);

  @Nullable CoverageRunner getRunner();

  @NotNull CoverageEngine getCoverageEngine();

  @Nullable Project getProject();
}
