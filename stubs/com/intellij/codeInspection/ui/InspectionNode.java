// Stand-in for the IDE platform's InspectionNode: the results tree node of one inspection.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InspectionNode extends InspectionTreeNode {
  private final InspectionToolWrapper<?, ?> myToolWrapper;
  private final InspectionProfileImpl myProfile;

  public InspectionNode(@NotNull InspectionToolWrapper<?, ?> toolWrapper, @NotNull InspectionProfileImpl profile, @Nullable InspectionTreeNode parent) {
    super(parent);
    myToolWrapper = toolWrapper;
    myProfile = profile;
  }

  public @NotNull InspectionToolWrapper<?, ?> getToolWrapper() { return myToolWrapper; }

  public @NotNull InspectionProfileImpl getProfile() { return myProfile; }

  @Override
  public @NotNull String getPresentableText() { return myToolWrapper.getDisplayName(); }
}
