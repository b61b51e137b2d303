// Stand-in for the IDE platform's TestStackTraceParser: the failure of one test (message and stack trace) as the results view shows it.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public class TestStackTraceParser {
  private final String myUrl;
  private final String myStacktrace;
  private final String myErrorMessage;

  /**
   * Locator and project go unused here, while the platform finds the failed line with them.
   */
  public TestStackTraceParser(String url, @Nullable String stacktrace, @Nullable String errorMessage, @Nullable SMTestLocator locator, Project project) {
    myUrl = url;
    myStacktrace = stacktrace;
    myErrorMessage = errorMessage;
  }

  public String getUrl() { return myUrl; }

  public @Nullable String getStacktrace() { return myStacktrace; }

  public @Nullable String getErrorMessage() { return myErrorMessage; }

  /** The line of the test that failed (1-based), or -1 when the trace does not tell; test frameworks' parsers find it. */
  public int getFailedLine() { return -1; }

  /** The test method that failed, or null when the trace does not tell. */
  public @Nullable String getFailedMethodName() { return null; }
}
