// Stand-in for the IDE platform's CoverageHelper: hooks the end of a run with coverage to the loading of its coverage data.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class CoverageHelper {
  private static final Logger LOG = Logger.getInstance(CoverageHelper.class);
  private static final List<BiConsumer<RunConfigurationBase<?>, Integer>> ourListeners = new CopyOnWriteArrayList<>();

  private CoverageHelper() { }

  /** Called with the configuration and the exit code each time a run with coverage ends. */
  public static void addCoverageRunListener(@NotNull BiConsumer<RunConfigurationBase<?>, Integer> listener) {
    ourListeners.add(listener);
  }

  /** Forgets the coverage suite of the configuration's previous run. */
  public static void resetCoverageSuit(@NotNull RunConfigurationBase<?> configuration) {
    com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration.getOrCreate(configuration).setCurrentCoverageSuite(null);
  }

  public static void attachToProcess(@NotNull RunConfigurationBase<?> configuration,
                                     @NotNull ProcessHandler handler,
                                     @Nullable RunnerSettings runnerSettings) {
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        LOG.info("Coverage run finished: " + configuration.getName());
        CoverageDataManager.getInstance(configuration.getProject()).processGatheredCoverage(configuration);
        for (BiConsumer<RunConfigurationBase<?>, Integer> listener : ourListeners) {
          listener.accept(configuration, event.getExitCode());
        }
      }
    });
  }
}
