// Stand-in for the IDE platform's DefaultRunExecutor: the plain "Run" executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import org.jetbrains.annotations.NotNull;

public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";
  private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

  public static @NotNull Executor getRunExecutorInstance() {
    for (Executor executor : EXECUTOR_EXTENSION_NAME.getExtensionList()) {
      if (EXECUTOR_ID.equals(executor.getId())) return executor;
    }
    return INSTANCE;
  }

  @Override
  public @NotNull String getId() { return EXECUTOR_ID; }

  @Override
  public @NotNull String getToolWindowId() { return "Run"; }

  @Override
  public @NotNull String getActionName() { return "Run"; }

  @Override
  public @NotNull String getStartActionText() { return "Run"; }
}
