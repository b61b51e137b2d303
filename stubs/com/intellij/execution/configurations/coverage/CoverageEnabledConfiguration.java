// Stand-in for the IDE platform's CoverageEnabledConfiguration: the coverage settings of a run configuration (runner, data file, current suite).
package com.intellij.execution.configurations.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public abstract class CoverageEnabledConfiguration {
  private static final Key<CoverageEnabledConfiguration> COVERAGE_KEY = Key.create("com.intellij.coverage");

  private final RunConfigurationBase<?> myConfiguration;
  private CoverageRunner myCoverageRunner;
  private String myCoverageFilePath;
  private CoverageSuite myCurrentCoverageSuite;

  protected CoverageEnabledConfiguration(@NotNull RunConfigurationBase<?> configuration) {
    myConfiguration = configuration;
  }

  public @NotNull RunConfigurationBase<?> getConfiguration() { return myConfiguration; }

  public @Nullable CoverageRunner getCoverageRunner() { return myCoverageRunner; }

  public void setCoverageRunner(@Nullable CoverageRunner coverageRunner) {
    myCoverageRunner = coverageRunner;
    myCoverageFilePath = null;
  }

  public @Nullable CoverageSuite getCurrentCoverageSuite() { return myCurrentCoverageSuite; }

  public void setCurrentCoverageSuite(@Nullable CoverageSuite suite) { myCurrentCoverageSuite = suite; }

  /** The engine whose configuration this is: the first registered engine that takes the run configuration. */
  public @NotNull CoverageEngine getCoverageEngine() {
    for (CoverageEngine engine : CoverageEngine.EP_NAME.getExtensionList()) {
      if (engine.isApplicableTo(myConfiguration)) return engine;
    }
    throw new IllegalStateException("no coverage engine for " + myConfiguration.getName());
  }

  /**
   * Where the run writes its coverage data: "PROJECT" + separator + "CONFIGURATION.EXT" in the coverage folder of the system
   * directory; null without a coverage runner.
   */
  public @Nullable String getCoverageFilePath() {
    if (myCoverageFilePath == null && myCoverageRunner != null) {
      File folder = new File(PathManager.getSystemPath(), "coverage");
      folder.mkdirs();
      String name = myConfiguration.getProject().getName() + coverageFileNameSeparator() + myConfiguration.getName();
      myCoverageFilePath = new File(folder, name.replaceAll("[\\\\/:*?\"<>|\\s]", "_") + "." + myCoverageRunner.getDataFileExtension()).getPath();
    }
    return myCoverageFilePath;
  }

  protected String coverageFileNameSeparator() { return "$"; }

  /** The configuration's coverage settings, made by the first engine that takes it on first use. */
  public static @NotNull CoverageEnabledConfiguration getOrCreate(@NotNull RunConfigurationBase<?> configuration) {
    CoverageEnabledConfiguration settings = configuration.getUserData(COVERAGE_KEY);
    if (settings == null) {
      for (CoverageEngine engine : CoverageEngine.EP_NAME.getExtensionList()) {
        if (engine.isApplicableTo(configuration)) {
          settings = engine.createCoverageEnabledConfiguration(configuration);
          break;
        }
      }
      if (settings == null) throw new IllegalArgumentException("no coverage engine takes " + configuration.getName());
      configuration.putUserData(COVERAGE_KEY, settings);
    }
    return settings;
  }
}
