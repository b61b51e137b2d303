// Stand-in for the IDE platform's ProjectInspectionProfileManager: the inspection profile manager of a project.
package com.intellij.profile.codeInspection;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ProjectInspectionProfileManager {
  private ProjectInspectionProfileManager() { }

  /** The project's profile manager (the one the project inspection profile manager keeps). */
  public static @NotNull InspectionProjectProfileManager getInstance(@NotNull Project project) {
    // Unlike the platform, not a ProjectInspectionProfileManager.
    return InspectionProjectProfileManager.getInstance(project);
  }
}
