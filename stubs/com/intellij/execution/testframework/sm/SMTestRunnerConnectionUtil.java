// Stand-in for the IDE platform's SMTestRunnerConnectionUtil: makes a test results console and attaches it to a test process.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import org.jetbrains.annotations.NotNull;

public final class SMTestRunnerConnectionUtil {
  private SMTestRunnerConnectionUtil() { }

  /** A test results console (not yet attached to a process) that also runs the properties' stack trace filters. */
  public static @NotNull SMTRunnerConsoleView createConsole(@NotNull String testFrameworkName, @NotNull TestConsoleProperties consoleProperties) {
    SMTRunnerConsoleView console = new SMTRunnerConsoleView(consoleProperties);
    for (com.intellij.execution.filters.Filter filter : consoleProperties.getStackTraceFilters()) console.addMessageFilter(filter);
    return console;
  }

  public static @NotNull SMTRunnerConsoleView createAndAttachConsole(@NotNull String testFrameworkName,
                                                                     @NotNull ProcessHandler processHandler,
                                                                     @NotNull TestConsoleProperties consoleProperties) {
    SMTRunnerConsoleView console = createConsole(testFrameworkName, consoleProperties);
    console.attachToProcess(processHandler);
    return console;
  }
}
