// Stand-in for the IDE platform's SMRunnerConsolePropertiesProvider: a run configuration whose output is a service-message test run.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import org.jetbrains.annotations.NotNull;

public interface SMRunnerConsolePropertiesProvider {
  @NotNull SMTRunnerConsoleProperties createTestConsoleProperties(@NotNull Executor executor);
}
