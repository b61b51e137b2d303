// Stand-in for the IDE platform's ProjectManagerEx: the project manager's extended access point.
package com.intellij.openapi.project.ex;

import com.intellij.openapi.project.ProjectManager;
import org.jetbrains.annotations.NotNull;

public final class ProjectManagerEx {
  private ProjectManagerEx() { }

  public static @NotNull ProjectManager getInstance() { return ProjectManager.getInstance(); }
}
