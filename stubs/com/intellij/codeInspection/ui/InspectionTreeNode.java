// Stand-in for the IDE platform's InspectionTreeNode: a node of the inspection results tree (tool, group, element, problem).
package com.intellij.codeInspection.ui;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public abstract class InspectionTreeNode {
  private final InspectionTreeNode myParent;
  private final List<InspectionTreeNode> myChildren = new ArrayList<>();

  protected InspectionTreeNode(@Nullable InspectionTreeNode parent) {
    myParent = parent;
    if (parent != null) parent.myChildren.add(this);
  }

  public @Nullable InspectionTreeNode getParent() { return myParent; }

  public @NotNull List<InspectionTreeNode> getChildren() { return myChildren; }

  public @Nullable Icon getIcon(boolean expanded) { return null; }

  public abstract @NotNull String getPresentableText();

  public @Nullable String getTailText() { return null; }

  /** Adds the levels of the problems under the node to the counter. */
  protected void visitProblemSeverities(@NotNull Object2IntMap<HighlightDisplayLevel> counter) {
    for (InspectionTreeNode child : myChildren) child.visitProblemSeverities(counter);
  }

  /** The number of problems under the node by level. */
  public @NotNull Object2IntMap<HighlightDisplayLevel> getProblemLevels() {
    Object2IntMap<HighlightDisplayLevel> counter = new Object2IntOpenHashMap<>();
    visitProblemSeverities(counter);
    return counter;
  }

  @Override
  public String toString() { return getPresentableText(); }
}
