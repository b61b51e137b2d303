// Stand-in for the IDE platform's RefElementNode: the results tree node of one element of the reference graph.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.reference.RefEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class RefElementNode extends InspectionTreeNode {
  private final RefEntity myEntity;
  private final InspectionToolPresentation myPresentation;
  private String myPresentableName;

  public RefElementNode(@Nullable RefEntity entity, @NotNull InspectionToolPresentation presentation, @Nullable InspectionTreeNode parent) {
    super(parent);
    myEntity = entity;
    myPresentation = presentation;
  }

  public @Nullable RefEntity getElement() { return myEntity; }

  public @NotNull InspectionToolPresentation getPresentation() { return myPresentation; }

  @Override
  public @Nullable Icon getIcon(boolean expanded) { return myEntity == null ? null : myEntity.getIcon(expanded); }

  protected String calculatePresentableName() {
    return myEntity == null ? "" : myEntity.getQualifiedName();
  }

  @Override
  public @NotNull String getPresentableText() {
    if (myPresentableName == null) myPresentableName = calculatePresentableName();
    return myPresentableName;
  }
}
