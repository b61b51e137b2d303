// Stand-in for the IDE platform's GenericProgramRunner: a runner that gets the profile's state, runs it and shows what doExecute returns.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GenericProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
  public @Nullable RunnerSettings createConfigurationData(@NotNull ConfigurationInfoProvider settingsProvider) { return null; }

  @Override
  public void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    if (state == null) return;
    RunContentDescriptor descriptor = doExecute(state, environment);
    if (descriptor != null) RunContentManager.getInstance(environment.getProject()).showRunContent(environment.getExecutor(), descriptor);
  }

  protected abstract @Nullable RunContentDescriptor doExecute(@NotNull RunProfileState state, @NotNull ExecutionEnvironment environment)
    throws ExecutionException;
}
