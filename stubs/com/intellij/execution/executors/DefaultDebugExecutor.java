// Stand-in for the IDE platform's DefaultDebugExecutor: the "Debug" executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import org.jetbrains.annotations.NotNull;

public class DefaultDebugExecutor extends Executor {
  public static final String EXECUTOR_ID = "Debug";
  private static final DefaultDebugExecutor INSTANCE = new DefaultDebugExecutor();

  public static @NotNull Executor getDebugExecutorInstance() {
    for (Executor executor : EXECUTOR_EXTENSION_NAME.getExtensionList()) {
      if (EXECUTOR_ID.equals(executor.getId())) return executor;
    }
    return INSTANCE;
  }

  @Override
  public @NotNull String getId() { return EXECUTOR_ID; }

  @Override
  public @NotNull String getToolWindowId() { return "Debug"; }

  @Override
  public @NotNull String getActionName() { return "Debug"; }

  @Override
  public @NotNull String getStartActionText() { return "Debug"; }
}
