/*
 * Console properties for PHPSpec test output, parsed by the SM test runner. Whether the console is
 * editable is fixed at construction, and each getTestLocator call returns a new
 * PhpSpecTestLocator.
 */
package com.jetbrains.php.phpspec.run;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;

import org.jetbrains.annotations.NotNull;

final class PhpSpecRunnerConsoleProperties extends SMTRunnerConsoleProperties {
  private final boolean myIsEditable;

  PhpSpecRunnerConsoleProperties(@NotNull RunConfiguration config, @NotNull String testFrameworkName, @NotNull Executor executor, boolean editable) {
    super(config, testFrameworkName, executor);
    myIsEditable = editable;
  }

  @Override
  public boolean isEditable() {
    return myIsEditable;
  }

  @NotNull
  public SMTestLocator getTestLocator() {
    return new PhpSpecTestLocator();
  }
}
