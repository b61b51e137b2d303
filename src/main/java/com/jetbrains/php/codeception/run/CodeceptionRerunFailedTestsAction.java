/*
 * Rerun-failed-tests action for Codeception consoles. getRunProfile checks that the console
 * belongs to a Codeception configuration and wraps it in a profile. That profile's getState builds
 * a fresh command from a copy of the configuration, with no file scope and the "failed" group
 * option. It lets the interpreter's file transfer adjust the command, then starts it through the
 * original configuration.
 */
package com.jetbrains.php.codeception.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentContainer;
import com.intellij.util.SmartList;
import com.jetbrains.php.codeception.CodeceptionBundle;
import com.jetbrains.php.codeception.CodeceptionFrameworkType;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.testFramework.PhpTestFrameworkSettingsManager;

import java.util.Arrays;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ComponentNotRegistered")
public final class CodeceptionRerunFailedTestsAction extends AbstractRerunFailedTestsAction {
  private static final Logger LOG = Logger.getInstance(CodeceptionRerunFailedTestsAction.class);

  CodeceptionRerunFailedTestsAction(@NotNull ComponentContainer componentContainer, SMTRunnerConsoleProperties properties) {
    super(componentContainer);
    // init stores the console properties that getRunProfile later reads the configuration from.
    init(properties);
  }

  @Nullable
  @Override
  protected MyRunProfile getRunProfile(@NotNull ExecutionEnvironment environment) {
    final RunProfile profile = myConsoleProperties.getConfiguration();
    if (!(profile instanceof CodeceptionRunConfiguration)) {
      // Any other configuration type is logged and yields no rerun profile.
      LOG.warn(CodeceptionBundle.message("php.codeception.run.configuration.rerun.incorrect.configuration", profile.getClass()));
      return null;
    }
    final CodeceptionRunConfiguration runConfiguration = (CodeceptionRunConfiguration)profile;
    return new MyRunProfile(runConfiguration) {
      @Nullable
      @Override
      public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
        final CodeceptionRunConfiguration runConfiguration = (CodeceptionRunConfiguration)getPeer();
        final Project project = runConfiguration.getProject();
        final PhpInterpreter interpreter = runConfiguration.getInterpreter();
        // Without an interpreter, or without a Codeception setup registered for it, no state is
        // produced and nothing runs.
        if (interpreter == null) {
          return null;
        }
        PhpTestFrameworkSettingsManager manager = PhpTestFrameworkSettingsManager.getInstance(project);
        if (manager.getConfigByInterpreter(CodeceptionFrameworkType.getInstance(), interpreter) == null) {
          return null;
        }
        // The copy is changed instead of the configuration itself, so clearing the file path below
        // does not alter the saved settings.
        final CodeceptionRunConfiguration clone = (CodeceptionRunConfiguration)runConfiguration.clone();
        clone.getSettings().getRunnerSettings().setFilePath("");
        // Passing -g failed asks Codeception to run its failed group, the tests recorded as
        // failing in the last run, instead of a file scope.
        final PhpCommandSettings command = clone.createCommand(interpreter, Collections.emptyMap(), new SmartList<>(Arrays.asList("-g", "failed")), false);
        final PhpSdkFileTransfer fileTransfer = PhpSdkFileTransfer.getSdkFileTransfer(interpreter.getPhpSdkAdditionalData());
        // updateCommand lets the interpreter's file transfer adjust the command before it runs.
        fileTransfer.updateCommand(command);
        return runConfiguration.getState(environment, command, null);
      }
    };
  }
}
