// Stand-in for the IDE platform's CoverageDataManager: the project's coverage suites and the one shown; it turns a finished run with coverage into a suite.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CoverageDataManager {
  private static final Map<Project, CoverageDataManager> ourInstances = new WeakHashMap<>();
  private final Project myProject;
  private final List<CoverageSuite> mySuites = new ArrayList<>();
  private CoverageSuitesBundle myCurrentBundle;

  protected CoverageDataManager(@NotNull Project project) { myProject = project; }

  public static @NotNull CoverageDataManager getInstance(@NotNull Project project) {
    synchronized (ourInstances) {
      return ourInstances.computeIfAbsent(project, CoverageDataManager::new);
    }
  }

  public synchronized CoverageSuite @NotNull [] getSuites() { return mySuites.toArray(new CoverageSuite[0]); }

  public synchronized @Nullable CoverageSuitesBundle getCurrentSuitesBundle() { return myCurrentBundle; }

  public synchronized void chooseSuitesBundle(@Nullable CoverageSuitesBundle bundle) { myCurrentBundle = bundle; }

  /**
   * Makes the suite of a finished run with coverage from the configuration's coverage settings and data file (through its engine),
   * adds it and shows it; null when the configuration has no coverage runner or the engine makes no suite.
   */
  public @Nullable CoverageSuite processGatheredCoverage(@NotNull RunConfigurationBase<?> configuration) {
    CoverageEnabledConfiguration settings = CoverageEnabledConfiguration.getOrCreate(configuration);
    CoverageRunner runner = settings.getCoverageRunner();
    String path = settings.getCoverageFilePath();
    if (runner == null || path == null) return null;
    CoverageSuite suite = settings.getCoverageEngine()
      .createCoverageSuite(runner, configuration.getName(), new DefaultCoverageFileProvider(new File(path)), settings);
    if (suite == null) return null;
    synchronized (this) {
      mySuites.add(suite);
      myCurrentBundle = new CoverageSuitesBundle(suite);
    }
    settings.setCurrentCoverageSuite(suite);
    return suite;
  }

  public @NotNull Project getProject() { return myProject; }
}
