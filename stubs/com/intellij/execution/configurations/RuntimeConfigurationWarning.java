// Stand-in for the IDE platform's RuntimeConfigurationWarning: a problem of a run configuration that does not stop the run.
package com.intellij.execution.configurations;

public class RuntimeConfigurationWarning extends RuntimeConfigurationException {
  public RuntimeConfigurationWarning(String message) { super(message); }

  /**
   * The quick fix is dropped here; the IDE platform keeps it with the warning.
   */
  public RuntimeConfigurationWarning(String message, Runnable quickFix) { super(message); }
}
