// Stand-in for the IDE platform's CoverageRunner: reads the coverage data file a run with coverage wrote.
package com.intellij.coverage;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.rt.coverage.data.ProjectData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public abstract class CoverageRunner {
  public static final ExtensionPointName<CoverageRunner> EP_NAME = ExtensionPointName.create("com.intellij.coverageRunner");

  public abstract @Nullable ProjectData loadCoverageData(@NotNull File sessionDataFile, @Nullable CoverageSuite baseCoverageSuite);

  public abstract @NotNull String getPresentableName();

  public abstract @NotNull String getId();

  public abstract @NotNull String getDataFileExtension();

  public abstract boolean acceptsCoverageEngine(@NotNull CoverageEngine engine);

  /** The registered runner of that class, or null when none is registered. */
  public static <T extends CoverageRunner> @Nullable T getInstance(@NotNull Class<T> runnerClass) {
    for (CoverageRunner runner : EP_NAME.getExtensionList()) {
      if (runnerClass.isInstance(runner)) return runnerClass.cast(runner);
    }
    return null;
  }
}
