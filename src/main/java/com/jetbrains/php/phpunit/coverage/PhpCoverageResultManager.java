package com.jetbrains.php.phpunit.coverage;

import com.intellij.coverage.CoverageHelper;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.run.PhpRunConfiguration;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Process for different types of connections;
 */

public abstract class PhpCoverageResultManager {
  /**
   * The method returns one of the following managers:<br/>
   * <p>- result manager provided by the remote interpreter manager, if there is one for the passed data<br/>
   * </p><p>- local result manager otherwise</p>
   * @param data data of some debugger interpreter
   * @return appropriate result manager for passed debugger interpreter data
   */
  @NotNull
  public static PhpCoverageResultManager getCoverageResultManager(@NotNull PhpSdkAdditionalData data) {
    PhpRemoteInterpreterManager interpreterManager = PhpRemoteInterpreterManager.getInstance();
    if (interpreterManager != null) {
      PhpCoverageResultManager coverageResultManager = interpreterManager.getCoverageResultManager(data);
      if (coverageResultManager != null) {
        return coverageResultManager;
      }
    }
    // Stateless shared instance used for local interpreters.
    return PhpLocalCoverageResultManager.myInstance;
  }

  /**
   * Returns the coverage file path to pass to the interpreter, which may differ from the IDE-side
   * path for remote interpreters.
   */
  @NotNull
  public abstract String processCoverageFile(@NotNull String filePath);
  public abstract void attachToProcess(@NotNull Project project,
                                          @NotNull PhpRunConfiguration runConfiguration,
                                          @NotNull ProcessHandler processHandler,
                                          @Nullable RunnerSettings runnerSettings);

  private static class PhpLocalCoverageResultManager extends PhpCoverageResultManager {
    private static final PhpLocalCoverageResultManager myInstance = new PhpLocalCoverageResultManager();

    @Override
    @NotNull
    public String processCoverageFile(@NotNull String filePath) {
      // Locally the interpreter writes straight to the IDE's path, so no translation is needed.
      return filePath;
    }

    /**
     * Attaches coverage data loading to the process handler.
     */
    @Override
    public void attachToProcess(@NotNull Project project,
                                @NotNull PhpRunConfiguration runConfiguration,
                                @NotNull ProcessHandler processHandler,
                                @Nullable RunnerSettings runnerSettings) {
      // Hooks coverage loading onto process termination so the report is read once the run ends.
      CoverageHelper.attachToProcess(runConfiguration, processHandler, runnerSettings);
    }
  }
}
