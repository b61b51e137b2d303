/*
 * Runs Codeception configurations under the Coverage executor. createCoverageArguments builds the
 * coverage options. createState passes them into the command that the run configuration creates.
 * It then imports the user's command-line settings and adds a mapping between the local and target
 * coverage paths. Finally it asks the configuration for the run state.
 */
package com.jetbrains.php.codeception.coverage;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeception.run.CodeceptionRunConfiguration;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.phpunit.coverage.PhpCoverageRunner;
import com.jetbrains.php.run.PhpRunConfigurationHolder;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Program runner implementation for Coverage Codeception test executor
 */
public class CodeceptionCoverageProgramRunner extends PhpCoverageRunner {
  /**
   * Returned by getRunnerId to identify this runner.
   */
  public static final String ID = "CodeceptionCoverageRunner";

  private static final String COVERAGE_XML_ARGUMENT = "--coverage-xml";
  private static final String COVERAGE_QUIET_ARGUMENT = "--quiet";

  /**
   * @return program runner id
   */
  @NotNull
  @Override
  public String getRunnerId() {
    return ID;
  }

  /**
   * Check that executored id and run profile are compatible
   *
   * @param executorId - ID of the executor
   * @param profile    - RunProfile to run
   * @return true if executorId and profile are supported by this runner - runner supports cover executor and
   * CodeceptionRunConfiguration.
   */
  @Override
  public boolean canRun(@NotNull String executorId,
                        @NotNull RunProfile profile) {
    // Both conditions must hold, so ordinary Run or Debug launches and non-Codeception profiles
    // are left to other runners.
    return executorId.equals("Coverage") &&
           profile instanceof CodeceptionRunConfiguration;
  }

  @Override
  protected RunProfileState createState(@NotNull ExecutionEnvironment env,
                                        @NotNull PhpInterpreter interpreter,
                                        PhpRunConfigurationHolder runConfigurationHolder,
                                        List<String> coverageArguments,
                                        String localCoverage,
                                        String targetCoverage) throws ExecutionException {
    // Both casts assume the holder carries a Codeception configuration and test-run settings;
    // canRun guarantees the profile type, and any other settings type would fail with
    // ClassCastException.
    final CodeceptionRunConfiguration runConfiguration = (CodeceptionRunConfiguration)runConfigurationHolder.getRunConfiguration();
    final PhpTestRunConfigurationSettings settings = (PhpTestRunConfigurationSettings)runConfigurationHolder.getSettings();

    // Passes an empty environment map and the coverage options built by createCoverageArguments.
    PhpCommandSettings command = runConfiguration.createCommand(interpreter, Collections.emptyMap(), coverageArguments, false);
    // The user's command-line settings are imported against the command's own working directory,
    // so relative paths in them resolve from there.
    command.importCommandLineSettings(settings.getCommandLineSettings(), command.getWorkingDirectory());
    // Registers a mapping between the local and target coverage paths on the command before the
    // state is built, so the mapping is part of the command that runs.
    setAdditionalMapping(localCoverage, targetCoverage, command);
    // The configuration builds the run state from this prepared command instead of building its
    // own.
    return runConfiguration.getState(env, command, null);
  }

  @NotNull
  @Override
  protected List<String> createCoverageArguments(@Nullable String targetCoverage) {
    final List<String> coverageArguments = new ArrayList<>();
    coverageArguments.add(COVERAGE_XML_ARGUMENT);
    // The target path, if any, goes directly after "--coverage-xml" so it is read as that option's
    // value. For example, "/tmp/cov" gives ["--coverage-xml", "/tmp/cov", "--quiet"], and null
    // gives ["--coverage-xml", "--quiet"].
    ContainerUtil.addIfNotNull(coverageArguments, targetCoverage);
    coverageArguments.add(COVERAGE_QUIET_ARGUMENT);
    return coverageArguments;
  }
}
