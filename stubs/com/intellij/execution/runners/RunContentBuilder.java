// Stand-in for the IDE platform's RunContentBuilder: makes the run tab's descriptor from an execution result (its console and process).
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunContentBuilder {
  private final ExecutionResult myExecutionResult;
  private final ExecutionEnvironment myEnvironment;

  public RunContentBuilder(@NotNull ExecutionResult executionResult, @NotNull ExecutionEnvironment environment) {
    myExecutionResult = executionResult;
    myEnvironment = environment;
  }

  /** The descriptor of the result; the process is started here when nobody started it yet. */
  public @NotNull RunContentDescriptor showRunContent(@Nullable RunContentDescriptor reuseContent) {
    // reuseContent is ignored here; the platform builder copies the reused tab's content and
    // behavior.
    ExecutionConsole console = myExecutionResult.getExecutionConsole();
    RunContentDescriptor descriptor = new RunContentDescriptor(console, myExecutionResult.getProcessHandler(),
                                                               console == null ? null : console.getComponent(),
                                                               myEnvironment.getRunProfile().getName());
    if (myExecutionResult.getProcessHandler() != null && !myExecutionResult.getProcessHandler().isStartNotified()) {
      myExecutionResult.getProcessHandler().startNotify();
    }
    return descriptor;
  }
}
