// Stand-in for the IDE platform's RunAnythingUtil: helpers of the Run Anything providers.
package com.intellij.ide.actions.runAnything;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class RunAnythingUtil {
  public static final Logger LOG = Logger.getInstance(RunAnythingUtil.class);

  private RunAnythingUtil() { }

  /** The project of the context; Run Anything always runs in one. */
  public static @NotNull Project fetchProject(@NotNull DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) throw new IllegalStateException("Run Anything needs a project in its data context");
    return project;
  }
}
