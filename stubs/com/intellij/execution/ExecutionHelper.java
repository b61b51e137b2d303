// Stand-in for the IDE platform's ExecutionHelper: runs an external process to its end (no progress dialog here).
package com.intellij.execution;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExecutionHelper {
  private ExecutionHelper() { }

  public static void executeExternalProcess(@Nullable Project project, @NotNull ProcessHandler processHandler, @NotNull ExecutionMode mode,
                                            @NotNull GeneralCommandLine commandLine) {
    // The mode is ignored here, unlike the platform, which honours it.
    if (!processHandler.isStartNotified()) processHandler.startNotify();
    processHandler.waitFor();
  }
}
