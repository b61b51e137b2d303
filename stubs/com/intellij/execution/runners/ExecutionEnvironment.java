// Stand-in for the IDE platform's ExecutionEnvironment: what one run is made of (project, executor, runner, profile).
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutionEnvironment extends UserDataHolderBase {
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunnerAndConfigurationSettings mySettings;
  private final RunProfile myRunProfile;
  private final Project myProject;
  private RunContentDescriptor myContentToReuse;
  private RunnerSettings myRunnerSettings;

  public ExecutionEnvironment(@NotNull Executor executor, @NotNull ProgramRunner<?> runner, @NotNull RunnerAndConfigurationSettings settings,
                              @NotNull Project project) {
    this(executor, runner, settings, settings.getConfiguration(), project);
  }

  public ExecutionEnvironment(@NotNull Executor executor, @NotNull ProgramRunner<?> runner, @Nullable RunnerAndConfigurationSettings settings,
                              @NotNull RunProfile runProfile, @NotNull Project project) {
    myExecutor = executor;
    myRunner = runner;
    mySettings = settings;
    myRunProfile = runProfile;
    myProject = project;
  }

  public @NotNull Project getProject() { return myProject; }

  public @NotNull Executor getExecutor() { return myExecutor; }

  public @NotNull ProgramRunner<?> getRunner() { return myRunner; }

  public @NotNull RunProfile getRunProfile() { return myRunProfile; }

  public @Nullable RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() { return mySettings; }

  public @Nullable RunnerSettings getRunnerSettings() { return myRunnerSettings; }

  public void setRunnerSettings(@Nullable RunnerSettings runnerSettings) { myRunnerSettings = runnerSettings; }

  public @Nullable RunContentDescriptor getContentToReuse() { return myContentToReuse; }

  public void setContentToReuse(@Nullable RunContentDescriptor contentToReuse) { myContentToReuse = contentToReuse; }
}
