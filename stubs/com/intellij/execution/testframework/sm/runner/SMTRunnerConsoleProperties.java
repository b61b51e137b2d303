// Stand-in for the IDE platform's SMTRunnerConsoleProperties: the settings of a console that reads test events from service messages.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.testframework.sm.runner.ui.TestStackTraceParser;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SMTRunnerConsoleProperties extends TestConsoleProperties {
  private final RunConfiguration myConfiguration;

  public SMTRunnerConsoleProperties(@NotNull RunConfiguration config, @NotNull String testFrameworkName, @NotNull Executor executor) {
    super(config.getProject(), executor, testFrameworkName);
    myConfiguration = config;
  }

  @Override
  public RunProfile getConfiguration() { return myConfiguration; }

  public @Nullable SMTestLocator getTestLocator() { return null; }

  /** The tree selection mode (a javax.swing.tree.TreeSelectionModel constant). */
  public int getSelectionMode() { return javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION; }

  /** Whether each service message starts on a line of its own. */
  public boolean serviceMessageHasNewLinePrefix() { return false; }

  public @Nullable Navigatable getErrorNavigatable(@NotNull Location<?> location, @NotNull String stacktrace) { return null; }

  public @Nullable TestStackTraceParser getTestStackTraceParser(@NotNull String url, @NotNull SMTestProxy proxy, @NotNull Project project) {
    return new TestStackTraceParser(url, proxy.getStacktrace(), proxy.getErrorMessage(), getTestLocator(), project);
  }

  public @Nullable AbstractRerunFailedTestsAction createRerunFailedTestsAction(ConsoleView consoleView) { return null; }
}
