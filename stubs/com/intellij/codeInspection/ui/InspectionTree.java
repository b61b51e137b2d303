// Stand-in for the IDE platform's InspectionTree: the tree of the inspection results view, with its selection.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import org.jetbrains.annotations.NotNull;

public class InspectionTree {
  /** The graph elements selected in the tree an action runs on. */
  public static final DataKey<RefEntity[]> SELECTED_ELEMENTS = DataKey.create("inspection.tree.selected.elements");

  private final InspectionTreeModel myModel = new InspectionTreeModel();

  public @NotNull InspectionTreeModel getInspectionTreeModel() { return myModel; }

  public static RefEntity @NotNull [] getSelectedRefElements(@NotNull AnActionEvent e) {
    RefEntity[] selected = e.getData(SELECTED_ELEMENTS);
    return selected != null ? selected : RefEntity.EMPTY_ELEMENTS_ARRAY;
  }
}
