// Stand-in for the IDE platform's SMTestRunnerResultsForm: the results of a service-message test run.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.TestFrameworkRunningModel;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import org.jetbrains.annotations.NotNull;

/**
 * This form holds only a root and the properties, with no tree view as in the platform.
 */
public class SMTestRunnerResultsForm implements TestFrameworkRunningModel {
  private final SMTestProxy.SMRootTestProxy myRoot = new SMTestProxy.SMRootTestProxy();
  private final TestConsoleProperties myProperties;

  public SMTestRunnerResultsForm(@NotNull TestConsoleProperties properties) {
    myProperties = properties;
  }

  @Override
  public @NotNull SMTestProxy.SMRootTestProxy getRoot() { return myRoot; }

  @Override
  public @NotNull TestConsoleProperties getProperties() { return myProperties; }
}
