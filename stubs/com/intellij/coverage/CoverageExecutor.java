// Stand-in for the IDE platform's CoverageExecutor: the "Run with Coverage" executor.
package com.intellij.coverage;

import com.intellij.execution.Executor;
import org.jetbrains.annotations.NotNull;

public class CoverageExecutor extends Executor {
  public static final String EXECUTOR_ID = "Coverage";

  @Override
  public @NotNull String getId() { return EXECUTOR_ID; }

  @Override
  public @NotNull String getToolWindowId() { return "Run"; }

  @Override
  public @NotNull String getActionName() { return "Cover"; }

  @Override
  public @NotNull String getStartActionText() { return "Run with Coverage"; }
}
