// Stand-in for the IDE platform's CoverageAnnotator: the coverage text shown for files and folders.
package com.intellij.coverage;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CoverageAnnotator {
  @Nullable String getDirCoverageInformationString(@NotNull PsiDirectory directory, @NotNull CoverageSuitesBundle currentSuite,
                                                   @NotNull CoverageDataManager manager);

  @Nullable String getFileCoverageInformationString(@NotNull PsiFile file, @NotNull CoverageSuitesBundle currentSuite,
                                                    @NotNull CoverageDataManager manager);
}
