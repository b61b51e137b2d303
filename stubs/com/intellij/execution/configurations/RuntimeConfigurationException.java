// Stand-in for the IDE platform's RuntimeConfigurationException: a run configuration that is not ready to run.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
  public RuntimeConfigurationException(String message) { super(message, "Run Configuration Error"); }

  public RuntimeConfigurationException(String message, String title) { super(message, title); }

  public RuntimeConfigurationException(String message, Throwable cause) { super(message, cause, "Run Configuration Error"); }
}
