// Stand-in for the IDE platform's RunAnythingCommandHandler: how a typed command of a tool is shown (its console, its end text).
package com.intellij.ide.actions.runAnything.handlers;

import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunAnythingCommandHandler {
  public static final ExtensionPointName<RunAnythingCommandHandler> EP_NAME = ExtensionPointName.create("com.intellij.runAnything.commandHandler");

  public abstract boolean isMatched(@NotNull Project project, @NotNull String commandLine);

  public @Nullable TextConsoleBuilder getConsoleBuilder(@NotNull Project project) { return null; }

  /** Text printed when the process ends, instead of the exit code line. */
  public @Nullable String getProcessTerminatedCustomOutput(long creationTime) { return null; }

  /** The first registered handler that takes the command line. */
  public static @Nullable RunAnythingCommandHandler getMatchedHandler(@NotNull Project project, @NotNull String commandLine) {
    for (RunAnythingCommandHandler handler : EP_NAME.getExtensionList()) {
      if (handler.isMatched(project, commandLine)) return handler;
    }
    return null;
  }
}
