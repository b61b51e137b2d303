// Stand-in for the IDE platform's AsyncProgramRunner: a runner whose run content arrives later (as a promise).
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public abstract class AsyncProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
  private static final Logger LOG = Logger.getInstance(AsyncProgramRunner.class);

  @Override
  public void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    if (state == null) return;
    execute(environment, state)
      .onSuccess(descriptor -> {
        if (descriptor != null) RunContentManager.getInstance(environment.getProject()).showRunContent(environment.getExecutor(), descriptor);
      })
      .onError(e -> LOG.warn("cannot run " + environment.getRunProfile().getName() + ": " + e.getMessage(), e));
  }

  protected abstract @NotNull Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment, @NotNull RunProfileState state)
    throws ExecutionException;
}
