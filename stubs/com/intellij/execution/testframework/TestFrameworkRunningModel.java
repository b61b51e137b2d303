// Stand-in for the IDE platform's TestFrameworkRunningModel: the results of a running or finished test run.
package com.intellij.execution.testframework;

import org.jetbrains.annotations.NotNull;

public interface TestFrameworkRunningModel {
  @NotNull AbstractTestProxy getRoot();

  @NotNull TestConsoleProperties getProperties();
}
