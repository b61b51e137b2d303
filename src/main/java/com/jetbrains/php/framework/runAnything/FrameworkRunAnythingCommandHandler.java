/*
 * Lets Run Anything claim framework command lines for a project, showing their output in a plain
 * text console and, on exit, a line with the elapsed time.
 */
package com.jetbrains.php.framework.runAnything;

import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.ide.actions.runAnything.handlers.RunAnythingCommandHandler;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.data.FrameworkDataService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrameworkRunAnythingCommandHandler extends RunAnythingCommandHandler {

  @Override
  public boolean isMatched(@NotNull Project project, @NotNull String commandLine) {
    // A line matches when it starts with any alias or invoke text known to the project's framework
    // data, so arguments after that prefix are allowed.
    return FrameworkDataService.getInstance(project).getAliasesAndInvokeTexts().values().stream()
      .anyMatch(commandLine::startsWith);
  }

  @Override
  public TextConsoleBuilder getConsoleBuilder(@NotNull Project project) {
    return TextConsoleBuilderFactory.getInstance().createBuilder(project);
  }

  @Override
  public @Nullable String getProcessTerminatedCustomOutput(long creationTime) {
    // Elapsed milliseconds are computed at termination from the process creation timestamp.
    return FrameworkBundle.message("framework.execution.time.0.ms.n", (System.currentTimeMillis() - creationTime));
  }
}
