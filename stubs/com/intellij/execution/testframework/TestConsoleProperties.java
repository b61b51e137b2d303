// Stand-in for the IDE platform's TestConsoleProperties: what a test results console shows and how.
package com.intellij.execution.testframework;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public abstract class TestConsoleProperties {
  private final Project myProject;
  private final Executor myExecutor;
  private final String myTestFrameworkName;

  protected TestConsoleProperties(@NotNull Project project, @NotNull Executor executor, @NotNull String testFrameworkName) {
    myProject = project;
    myExecutor = executor;
    myTestFrameworkName = testFrameworkName;
  }

  public @NotNull Project getProject() { return myProject; }

  public @NotNull Executor getExecutor() { return myExecutor; }

  public @NotNull String getTestFrameworkName() { return myTestFrameworkName; }

  public abstract RunProfile getConfiguration();

  /**
   * Always allScope here; the platform narrows it to the configuration's modules where it can.
   */
  public @NotNull GlobalSearchScope getScope() { return GlobalSearchScope.allScope(myProject); }

  public boolean isEditable() { return false; }

  private final java.util.List<com.intellij.execution.filters.Filter> myStackTraceFilters = new java.util.ArrayList<>();

  /** A filter that makes the stack traces of failed tests clickable. */
  public void addStackTraceFilter(@NotNull com.intellij.execution.filters.Filter filter) { myStackTraceFilters.add(filter); }

  public @NotNull java.util.List<com.intellij.execution.filters.Filter> getStackTraceFilters() { return myStackTraceFilters; }
}
