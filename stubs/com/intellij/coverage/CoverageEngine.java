// Stand-in for the IDE platform's CoverageEngine: what a language's coverage support supplies (suites, annotator, the configurations it covers).
package com.intellij.coverage;

import com.intellij.coverage.view.CoverageViewExtension;
import com.intellij.coverage.view.CoverageViewManager;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;
import java.util.Set;

public abstract class CoverageEngine {
  public static final ExtensionPointName<CoverageEngine> EP_NAME = ExtensionPointName.create("com.intellij.coverageEngine");

  public abstract boolean isApplicableTo(@NotNull RunConfigurationBase conf);

  public abstract boolean canHavePerTestCoverage(@NotNull RunConfigurationBase conf);

  public abstract @NotNull CoverageEnabledConfiguration createCoverageEnabledConfiguration(@NotNull RunConfigurationBase conf);

  public abstract @Nullable CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner,
                                                              @NotNull String name,
                                                              @NotNull CoverageFileProvider coverageDataFileProvider,
                                                              String @Nullable [] filters,
                                                              long lastCoverageTimeStamp,
                                                              @Nullable String suiteToMerge,
                                                              boolean coverageByTestEnabled,
                                                              boolean tracingEnabled,
                                                              boolean trackTestFolders,
                                                              Project project);

  public abstract @Nullable CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner,
                                                              @NotNull String name,
                                                              @NotNull CoverageFileProvider coverageDataFileProvider,
                                                              @NotNull CoverageEnabledConfiguration config);

  public abstract @Nullable CoverageSuite createEmptyCoverageSuite(@NotNull CoverageRunner coverageRunner);

  public abstract @NotNull CoverageAnnotator getCoverageAnnotator(@NotNull Project project);

  public abstract boolean coverageEditorHighlightingApplicableTo(@NotNull PsiFile psiFile);

  public abstract boolean acceptedByFilters(@NotNull PsiFile psiFile, @NotNull CoverageSuitesBundle suite);

  public abstract boolean recompileProjectAndRerunAction(@NotNull Module module, @NotNull CoverageSuitesBundle suite, @NotNull Runnable chooseSuiteAction);

  public @Nullable String getQualifiedName(@NotNull File outputFile, @NotNull PsiFile sourceFile) { return null; }

  public abstract @NotNull Set<String> getQualifiedNames(@NotNull PsiFile sourceFile);

  public boolean includeUntouchedFileInCoverage(@NotNull String qualifiedName, @NotNull File outputFile, @NotNull PsiFile sourceFile,
                                                @NotNull CoverageSuitesBundle suite) {
    return false;
  }

  public @Nullable List<Integer> collectSrcLinesForUntouchedFile(@NotNull File classFile, @NotNull CoverageSuitesBundle suite) { return null; }

  public abstract List<PsiElement> findTestsByNames(String @NotNull [] testNames, @NotNull Project project);

  public abstract @Nullable String getTestMethodName(@NotNull PsiElement element, @NotNull AbstractTestProxy testProxy);

  public abstract String getPresentableText();

  public boolean coverageProjectViewStatisticsApplicableTo(VirtualFile fileOrDir) { return false; }

  public @Nullable CoverageViewExtension createCoverageViewExtension(Project project, CoverageSuitesBundle suiteBundle,
                                                                     CoverageViewManager.StateBean stateBean) {
    return null;
  }
}
