// Stand-in for the IDE platform's CoverageFileProvider: where a suite's coverage data file is.
package com.intellij.coverage;

import org.jetbrains.annotations.Nullable;

public interface CoverageFileProvider {
  @Nullable String getCoverageDataFilePath();

  boolean ensureFileExists();

  boolean isValid();
}
