// Stand-in for the IDE platform's ProgramRunner: runs a profile with an executor.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProgramRunner<Settings extends RunnerSettings> {
  ExtensionPointName<ProgramRunner<? extends RunnerSettings>> PROGRAM_RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

  @NotNull String getRunnerId();

  boolean canRun(@NotNull String executorId, @NotNull RunProfile profile);

  void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException;

  default @Nullable Settings createConfigurationData(@NotNull Object settingsProvider) { return null; }

  /** The first registered runner that can run the profile with the executor. */
  static @Nullable ProgramRunner<?> getRunner(@NotNull String executorId, @NotNull RunProfile settings) {
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) {
      if (runner.canRun(executorId, settings)) return runner;
    }
    return null;
  }
}
