// Stand-in for the IDE platform's ide.impl.ProjectUtil: project windows (the stand-in has none to bring forward).
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ProjectUtil {
  private ProjectUtil() {
  }

  public static com.intellij.openapi.project.Project @NotNull [] getOpenProjects() {
    return com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects();
  }

  /**
   * Does nothing here, unlike the platform.
   */
  public static void focusProjectWindow(@NotNull Project project, boolean stealFocusIfAppInactive) {
  }
}
