package com.jetbrains.php.phpunit.coverage;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.phpunit.PhpUnitLocalRunConfiguration;
import com.jetbrains.php.phpunit.PhpUnitRunConfigurationSettings;
import com.jetbrains.php.run.PhpRunConfigurationHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Program runner for the coverage executor and PHPUnit run configurations: PHPUnit writes a Clover report, which
 * PhpUnitCoverageRunner reads when the run ends.
 */
public class PhpUnitCoverageProgramRunner extends PhpCoverageRunner {
  /**
   * The same string that PhpUnitCoverageRunner.getId returns; getRunnerId reports it as this
   * runner's id.
   */
  public static final String ID = "PhpUnitCoverageRunner";

  private static final String COVERAGE_CLOVER_ARGUMENT = "--coverage-clover";

  @NotNull
  @Override
  public String getRunnerId() {
    return ID;
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // Only PHPUnit local run configurations under the executor with id "Coverage" are taken; other
    // executors and profiles are left to other runners.
    return executorId.equals("Coverage") && profile instanceof PhpUnitLocalRunConfiguration;
  }

  @Override
  protected RunProfileState createState(@NotNull ExecutionEnvironment env,
                                        @NotNull PhpInterpreter interpreter,
                                        PhpRunConfigurationHolder runConfigurationHolder,
                                        List<String> coverageArguments,
                                        String localCoverage,
                                        String targetCoverage) throws ExecutionException {
    // These casts hold only for holders of a PhpUnitLocalRunConfiguration with
    // PhpUnitRunConfigurationSettings; canRun admits only that configuration type, and any other
    // holder throws ClassCastException here.
    final PhpUnitLocalRunConfiguration runConfiguration = (PhpUnitLocalRunConfiguration)runConfigurationHolder.getRunConfiguration();
    final PhpUnitRunConfigurationSettings settings = (PhpUnitRunConfigurationSettings)runConfigurationHolder.getSettings();

    // The coverage arguments go before the test scope arguments.
    PhpCommandSettings command = runConfiguration.createCommand(interpreter, settings, Collections.emptyMap(), coverageArguments, false);
    // The local and target report paths are registered on the command before the state is built
    // from it.
    setAdditionalMapping(localCoverage, targetCoverage, command);
    return runConfiguration.getState(env, command);
  }

  @NotNull
  @Override
  protected List<String> createCoverageArguments(@Nullable String targetCoverage) {
    // "--coverage-clover" takes the report path as its value; without a path no report is asked for.
    final List<String> coverageArguments = new ArrayList<>();
    if (targetCoverage != null) {
      coverageArguments.add(COVERAGE_CLOVER_ARGUMENT);
      ContainerUtil.addIfNotNull(coverageArguments, targetCoverage);
    }
    // Empty when targetCoverage is null; otherwise two elements, the flag first and then the path.
    return coverageArguments;
  }
}
