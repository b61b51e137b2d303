// Stand-in for the IDE platform's InspectionProfileModifiableModel: a changeable view of a profile.
package com.intellij.codeInspection.ex;

import org.jetbrains.annotations.NotNull;

public class InspectionProfileModifiableModel {
  private final InspectionProfileImpl mySource;

  public InspectionProfileModifiableModel(@NotNull InspectionProfileImpl source) { mySource = source; }

  public void setToolEnabled(@NotNull String toolShortName, boolean enabled) { mySource.setToolEnabled(toolShortName, enabled); }

  public @NotNull InspectionProfileImpl getSource() { return mySource; }
}
