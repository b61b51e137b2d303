/*
 * Formats coverage text for PHP files and directories as a per-project service built on
 * SimpleCoverageAnnotator. It does not build coverage info for files missing from the report. Line
 * text appears only when a file has lines and at least one of them is covered.
 */
package com.jetbrains.php.phpunit.coverage;

import com.intellij.coverage.CoverageDataManager;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.coverage.SimpleCoverageAnnotator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.jetbrains.php.PhpBundle;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCoverageAnnotator extends SimpleCoverageAnnotator {
  private static final Logger LOG = Logger.getInstance(PhpCoverageAnnotator.class);

  public static PhpCoverageAnnotator getInstance(@NotNull Project project) {
    return project.getService(PhpCoverageAnnotator.class);
  }

  public PhpCoverageAnnotator(Project project) {
    super(project);
  }

  @Override
  protected FileCoverageInfo fillInfoForUncoveredFile(@NotNull File file) {
    return null;
  }

  @Nullable
  @Override
  public String getDirCoverageInformationString(@NotNull PsiDirectory directory,
                                                @NotNull CoverageSuitesBundle currentSuite,
                                                @NotNull CoverageDataManager manager) {
    // The base result is returned unchanged; it may be null, and the debug log then prints "null".
    String coverageResult = super.getDirCoverageInformationString(directory, currentSuite, manager);
    if (LOG.isDebugEnabled()) {
      LOG.debug("Covered " + coverageResult + " in " + directory.getVirtualFile().getPath());
    }
    return coverageResult;
  }

  @Nullable
  @Override
  protected String getLinesCoverageInformationString(@NotNull FileCoverageInfo info) {
    // Requiring both counts to be non-zero means a file with no covered lines shows no text rather
    // than 0%.
    if (info.totalLineCount != 0 && info.coveredLineCount != 0) {
      return PhpBundle.message("percentage.lines", calcCoveragePercentage(info));
    }
    return null;
  }
}
