// Stand-in for the IDE platform's EditInspectionToolsSettingsAction: opens the settings of one inspection. Without a screen the
// settings dialog closes as cancelled.
package com.intellij.codeInspection.ex;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class EditInspectionToolsSettingsAction {
  private static final Logger LOG = Logger.getInstance(EditInspectionToolsSettingsAction.class);

  private EditInspectionToolsSettingsAction() { }

  /** Opens the profile's settings at the inspection; true when they were changed (never here: the dialog closes as cancelled). */
  public static boolean editToolSettings(@NotNull Project project, @NotNull InspectionProfileImpl profile, @NotNull String toolShortName) {
    if (profile.getInspectionTool(toolShortName, project) == null) {
      LOG.warn("No inspection " + toolShortName + " in the profile");
    }
    return false;
  }
}
