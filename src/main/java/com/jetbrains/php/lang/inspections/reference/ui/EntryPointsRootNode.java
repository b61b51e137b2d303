/*
 * Inspection-tree root node for the entry points group. It uses a dummy tool wrapper and the
 * context's current profile only to build the InspectionNode, shows the entry-points icon with a
 * label from PhpDummyEntryPointsEP, and has no tail text and no severity counts.
 */
package com.jetbrains.php.lang.inspections.reference.ui;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ui.InspectionNode;
import com.intellij.codeInspection.ui.InspectionTreeNode;
import com.intellij.icons.AllIcons;
import com.jetbrains.php.lang.inspections.deadcode.ui.PhpDummyEntryPointsEP;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class EntryPointsRootNode extends InspectionNode {

  public EntryPointsRootNode(@NotNull InspectionToolWrapper dummyWrapper,
                             @NotNull GlobalInspectionContextImpl context,
                             @NotNull InspectionTreeNode parent) {
    super(dummyWrapper, context.getCurrentProfile(), parent);
  }

  @Override
  public Icon getIcon(boolean expanded) {
    return AllIcons.Nodes.EntryPoints;
  }

  @Override
  public @NotNull String getTailText() {
    return "";
  }

  /**
   * Leaves the counter untouched, so this node adds nothing to severity tallies.
   */
  @Override
  protected void visitProblemSeverities(@NotNull Object2IntMap<HighlightDisplayLevel> counter) {

  }

  @Override
  public @NotNull String getPresentableText() {
    return PhpDummyEntryPointsEP.getUnusedSymbolEntryPoints();
  }
}
