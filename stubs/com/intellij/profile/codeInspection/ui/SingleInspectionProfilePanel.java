// Stand-in for the IDE platform's SingleInspectionProfilePanel: the inspections page of one profile, with the group or inspection selected in it.
package com.intellij.profile.codeInspection.ui;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Unlike the platform's JPanel, this only records the selection.
 */
public class SingleInspectionProfilePanel {
  private final InspectionProfileImpl myProfile;
  private List<String> mySelectedGroupPath;
  private String mySelectedToolShortName;

  public SingleInspectionProfilePanel(@NotNull InspectionProfileImpl profile) {
    myProfile = profile;
  }

  public @NotNull InspectionProfileImpl getProfile() { return myProfile; }

  public void selectInspectionGroup(String @NotNull [] path) {
    mySelectedGroupPath = List.of(path);
    mySelectedToolShortName = null;
  }

  public void selectInspectionTool(@NotNull String shortName) {
    mySelectedToolShortName = shortName;
  }

  public @Nullable List<String> getSelectedGroupPath() { return mySelectedGroupPath; }

  public @Nullable String getSelectedToolShortName() { return mySelectedToolShortName; }
}
