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

  /** Opens the profile's inspections page, with what the selector picks in it selected; false, as the page closes as cancelled. */
  public static boolean editSettings(@NotNull Project project, @NotNull InspectionProfileImpl profile,
                                     @NotNull java.util.function.Consumer<? super com.intellij.profile.codeInspection.ui.SingleInspectionProfilePanel> selector) {
    com.intellij.profile.codeInspection.ui.SingleInspectionProfilePanel panel = new com.intellij.profile.codeInspection.ui.SingleInspectionProfilePanel(profile);
    selector.accept(panel);
    return false;
  }
}
