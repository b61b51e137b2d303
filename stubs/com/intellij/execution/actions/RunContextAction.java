// Stand-in for the IDE platform's RunContextAction: runs the configuration made from the place the action is invoked at.
package com.intellij.execution.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

public class RunContextAction extends AnAction {
  private final Executor myExecutor;

  public RunContextAction(@NotNull Executor executor) {
    super(executor.getStartActionText());
    myExecutor = executor;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    ConfigurationContext context = ConfigurationContext.getFromContext(e.getDataContext(), e.getPlace());
    RunnerAndConfigurationSettings settings = context.findExisting();
    if (settings == null) {
      ConfigurationFromContext fromContext = context.createConfiguration();
      if (fromContext == null) return;
      settings = fromContext.getConfigurationSettings();
      // Added as a permanent, unselected configuration; the platform adds it as a temporary one
      // and selects it.
      RunManager.getInstance(context.getProject()).addConfiguration(settings);
    }
    ProgramRunner<?> runner = ProgramRunner.getRunner(myExecutor.getId(), settings.getConfiguration());
    if (runner == null) return;
    ExecutionEnvironment environment = new ExecutionEnvironment(myExecutor, runner, settings, context.getProject());
    try {
      runner.execute(environment);
    }
    catch (ExecutionException ex) {
      ProgramRunnerUtil.handleExecutionError(context.getProject(), environment, ex, settings.getConfiguration());
    }
  }
}
