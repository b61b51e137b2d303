/*
 * Prepares coverage collection for a PHP run on a remote interpreter, then brings the report back
 * once the process ends. attachToProcess resets the configuration's coverage suite. It gives the
 * PhpUnitCoverageRunner path mappings built from the stored SDK data, so paths in the report can
 * be matched to project files. It then registers a termination listener. On termination the
 * subclass copies the report with copyFromRemote, and the gathered coverage is processed only when
 * the runner settings are CoverageRunnerData.
 */
package com.jetbrains.php.remote.phpunit.coverage;

import com.intellij.coverage.CoverageDataManagerImpl;
import com.intellij.coverage.CoverageHelper;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.phpunit.coverage.PhpCoverageResultManager;
import com.jetbrains.php.phpunit.coverage.PhpUnitCoverageRunner;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.run.PhpRunConfiguration;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRemoteCoverageResultManager extends PhpCoverageResultManager {
  /**
   * SDK data given at construction; used here to build path mappings and by subclasses to reach
   * the remote host.
   */
  protected PhpRemoteSdkAdditionalData mySdkData;

  public PhpRemoteCoverageResultManager(@NotNull final PhpRemoteSdkAdditionalData sdkData) {
    mySdkData = sdkData;
  }

  public void attachToProcess(@NotNull final Project project,
                              @NotNull final PhpRunConfiguration configuration,
                              @NotNull ProcessHandler handler,
                              @Nullable final RunnerSettings runnerSettings) {

    CoverageHelper.resetCoverageSuit(configuration);
    PathMappingSettings mappings = PhpRemoteInterpreterManager.getInstance().createPathMappings(project, mySdkData);
    PhpUnitCoverageRunner coverageRunner = CoverageRunner.getInstance(PhpUnitCoverageRunner.class);
    // The mappings are set before the process runs, so they are in place when the downloaded
    // report is read.
    coverageRunner.setMappingSettings(mappings);

    handler.addProcessListener(new ProcessAdapter() {
      public void processTerminated(@NotNull final ProcessEvent event) {
        // The copy comes first so the local report file exists by the time the gathered coverage
        // is processed below.
        copyFromRemote(project);
        if (runnerSettings instanceof CoverageRunnerData) {
          CoverageDataManagerImpl.processGatheredCoverage(configuration);
        }
      }
    });
  }

  /**
   * Called on process termination, before coverage processing; implementations must put the report
   * at the local path the coverage reader expects.
   */
  protected abstract void copyFromRemote(@NotNull Project project);
}
