/*
 * Connects PHPUnit local run configurations to the IDE coverage framework. Only
 * PhpUnitLocalRunConfiguration is accepted; it is wrapped in PhpUnitCoverageEnabledConfiguration
 * and produces PhpCoverageSuite objects, whose results PhpCoverageAnnotator presents. Files are
 * identified by canonical path rather than by class name. Per-test coverage, test lookup and
 * reporting of untouched files are all switched off. The coverage view hides the project settings
 * directory. The nested CoverageEngine enum lists the PHP coverage back ends and checks whether
 * the chosen one is available for an interpreter.
 */
package com.jetbrains.php.phpunit.coverage;

import com.intellij.coverage.CoverageAnnotator;
import com.intellij.coverage.CoverageFileProvider;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.coverage.SimpleCoverageAnnotator;
import com.intellij.coverage.view.CoverageViewExtension;
import com.intellij.coverage.view.CoverageViewManager;
import com.intellij.coverage.view.DirectoryCoverageViewExtension;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.phpInfo.PhpDebuggerInfo;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.phpunit.PhpUnitLocalRunConfiguration;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitCoverageEngine extends com.intellij.coverage.CoverageEngine {
  /**
   * Keeps tree nodes whose name differs from the IDE's project settings folder;
   * createCoverageViewExtension applies it to every child list.
   */
  private static final Condition<AbstractTreeNode<?>> NODE_TO_COVERAGE = o -> !StringUtil.equals(o.getName(), Project.DIRECTORY_STORE_FOLDER);
  public static final PhpUnitCoverageEngine INSTANCE = new PhpUnitCoverageEngine();
  public static final String PRESENTABLE_TEXT = "PhpCoverage";

  @Override
  public boolean isApplicableTo(@NotNull RunConfigurationBase conf) {
    return conf instanceof PhpUnitLocalRunConfiguration;
  }

  @Override
  public boolean canHavePerTestCoverage(@NotNull RunConfigurationBase conf) {
    // Returning false means no per-test data is collected, which is why findTestsByNames and
    // getTestMethodName return empty results.
    return false;
  }

  @NotNull
  @Override
  public CoverageEnabledConfiguration createCoverageEnabledConfiguration(@NotNull RunConfigurationBase conf) {
    // The cast assumes conf passed isApplicableTo; any other run configuration type throws
    // ClassCastException here.
    return new PhpUnitCoverageEnabledConfiguration((PhpUnitLocalRunConfiguration)conf);
  }

  @Nullable
  @Override
  public CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner,
                                           @NotNull String name,
                                           @NotNull CoverageFileProvider coverageDataFileProvider,
                                           String @Nullable [] filters,
                                           long lastCoverageTimeStamp,
                                           @Nullable String suiteToMerge,
                                           boolean coverageByTestEnabled,
                                           boolean tracingEnabled, boolean trackTestFolders, Project project) {
    // The filters and suiteToMerge arguments are not passed on, so PHP suites are never filtered
    // or merged at creation.
    return new PhpCoverageSuite(name, coverageDataFileProvider, lastCoverageTimeStamp, coverageByTestEnabled, tracingEnabled, trackTestFolders,
                                covRunner, project);
  }

  @Nullable
  @Override
  public CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner,
                                           @NotNull String name,
                                           @NotNull CoverageFileProvider coverageDataFileProvider,
                                           @NotNull CoverageEnabledConfiguration config) {
    // Only configurations made by createCoverageEnabledConfiguration get a suite; any other kind
    // yields null.
    if (config instanceof PhpUnitCoverageEnabledConfiguration) {
      Project project = config.getConfiguration().getProject();
      // Uses the current time as the coverage timestamp, with no filters and no merge; per-test
      // coverage and tracing are off, and test folders are tracked.
      return createCoverageSuite(covRunner, name, coverageDataFileProvider, null, new Date().getTime(), null, false, false, true, project);
    }
    return null;
  }

  @Nullable
  @Override
  public CoverageSuite createEmptyCoverageSuite(@NotNull CoverageRunner coverageRunner) {
    return new PhpCoverageSuite();
  }

  @NotNull
  @Override
  public CoverageAnnotator getCoverageAnnotator(@NotNull Project project) {
    return PhpCoverageAnnotator.getInstance(project);
  }

  @Override
  public boolean coverageEditorHighlightingApplicableTo(@NotNull PsiFile psiFile) {
    return psiFile instanceof PhpFile;
  }

  @Override
  public boolean acceptedByFilters(@NotNull PsiFile psiFile, @NotNull CoverageSuitesBundle suite) {
    // Every PHP file passes, since suites carry no filters.
    return true;
  }

  @Override
  public boolean recompileProjectAndRerunAction(@NotNull com.intellij.openapi.module.Module module,
                                                @NotNull CoverageSuitesBundle suite,
                                                @NotNull Runnable chooseSuiteAction) {
    return false;
  }

  @Nullable
  @Override
  public String getQualifiedName(@NotNull File outputFile, @NotNull PsiFile sourceFile) {
    // outputFile is ignored; the name comes only from the source file, the same way as in
    // getQualifiedNames.
    return getQName(sourceFile);
  }

  @NotNull
  @Override
  public Set<String> getQualifiedNames(@NotNull PsiFile sourceFile) {
    final String qName = getQName(sourceFile);
    // The set holds one path, or is empty when the file has no canonical path.
    return qName != null ? Collections.singleton(qName) : Collections.emptySet();
  }

  @Nullable
  private static String getQName(PsiFile sourceFile) {
    // Returns null for PSI files with no backing virtual file, or with no canonical path;
    // otherwise the key is SimpleCoverageAnnotator's form of the canonical path.
    final VirtualFile virtualFile = sourceFile.getVirtualFile();
    if (virtualFile == null) return null;
    final String filePath = virtualFile.getCanonicalPath();
    if (filePath == null) return null;
    return SimpleCoverageAnnotator.getFilePath(filePath);
  }

  @Override
  public boolean includeUntouchedFileInCoverage(@NotNull String qualifiedName,
                                                @NotNull File outputFile,
                                                @NotNull PsiFile sourceFile,
                                                @NotNull CoverageSuitesBundle suite) {
    // Files never executed during the run are left out of the report.
    return false;
  }

  @Override
  public List<Integer> collectSrcLinesForUntouchedFile(@NotNull File classFile, @NotNull CoverageSuitesBundle suite) {
    return null;
  }

  @Override
  public List<PsiElement> findTestsByNames(String @NotNull [] testNames, @NotNull Project project) {
    return Collections.emptyList();
  }

  @Override
  public String getTestMethodName(@NotNull PsiElement element, @NotNull AbstractTestProxy testProxy) {
    return null;
  }

  @Override
  public @Nls String getPresentableText() {
    // simply "PhpCoverage" - no need for translation
    return PRESENTABLE_TEXT;
  }

  @Override
  public boolean coverageProjectViewStatisticsApplicableTo(VirtualFile fileOrDir) {
    // Project view statistics are shown only for PHP files, never for directories.
    return !fileOrDir.isDirectory() && fileOrDir.getFileType() instanceof PhpFileType;
  }

  @Override
  public CoverageViewExtension createCoverageViewExtension(Project project,
                                                           CoverageSuitesBundle suitesBundle,
                                                           CoverageViewManager.StateBean stateBean) {
    return new DirectoryCoverageViewExtension(project, getCoverageAnnotator(project), suitesBundle, stateBean) {
      @Override
      public List<AbstractTreeNode<?>> getChildrenNodes(AbstractTreeNode node) {
        // Removes the settings-folder node from each level of the coverage tree.
        return ContainerUtil.filter(super.getChildrenNodes(node), NODE_TO_COVERAGE);
      }
    };
  }

  public enum CoverageEngine {
    /**
     * Each constant pairs a display name with the ini setting that enables that back end; PHPDBG
     * has none, so its option is an empty string.
     */
    XDEBUG("XDebug", "xdebug.coverage_enable"), PCOV("PCov", "pcov.enabled"), PHPDBG("PHPDBG", ""/*there is no option for phpdbg*/);

    CoverageEngine(@NotNull String name, @NotNull String option) {
      myName = name;
      myOption = option;
    }

    @NotNull
    private final String myName;

    @NotNull
    private final String myOption;

    @NotNull
    String getName() {
      return myName;
    }

    @NotNull
    String getOption() {
      return myOption;
    }

    @Override
    public String toString() {
      // Prints the display name rather than the constant name, e.g. XDEBUG prints as "XDebug".
      return getName();
    }

    /**
     * Returns normally when the engine looks usable and throws RuntimeConfigurationWarning
     * otherwise, so problems surface as warnings rather than errors.
     */
    public static void validateCoverageEngine(@NotNull PhpInterpreter interpreter,
                                              @NotNull Project project,
                                              @NotNull CoverageEngine engine) throws RuntimeConfigurationWarning {

      // phpInfo is null when nothing is cached for this interpreter name; in that case the XDEBUG
      // and PCOV checks pass without a warning.
      PhpInfo phpInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(project).getPhpInfo(interpreter.getName());
      switch (engine) {
        case XDEBUG:
          // Xdebug counts as installed only if one of the reported debuggers is named exactly
          // "xdebug".
          if (phpInfo != null &&
              !ContainerUtil.exists(phpInfo.getDebuggers(), (PhpDebuggerInfo info) -> "xdebug".equals(info.getDebugger()))) {
            throw new RuntimeConfigurationWarning(PhpBundle.message("validation.0.extension.is.not.installed", XDEBUG.getName()));
          }
          break;
        case PCOV:
          // PCov counts as installed only if "pcov" appears among the loaded extensions.
          if (phpInfo != null && !phpInfo.getLoadedExtensions().contains("pcov")) {
            throw new RuntimeConfigurationWarning(PhpBundle.message("validation.0.extension.is.not.installed", PCOV.getName()));
          }
          break;
        case PHPDBG:
          try {
            // Remote interpreters skip the check, because findPhpDbg looks for the binary through
            // local virtual files.
            if (!interpreter.isRemote()) {
              PhpDbgCommandSettingsBuilder.findPhpDbg(interpreter);
            }
          }
          catch (ExecutionException e) {
            // The lookup failure keeps its message, including the missing name and directory, but
            // is downgraded to a warning.
            throw new RuntimeConfigurationWarning(e.getMessage());
          }
          break;
      }
    }
  }
}
