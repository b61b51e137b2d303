// Stand-in for the IDE platform's InspectionRVContentProvider: fills the inspection results tree with a tool's results.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.ui.InspectionToolPresentation;
import com.intellij.codeInspection.ui.InspectionTreeNode;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Set;

public class InspectionRVContentProvider {
  /** Adds a node for each element the tool's presentation shows under the node. */
  public void appendToolNodeContent(@NotNull GlobalInspectionContextImpl context, @NotNull InspectionToolWrapper<?, ?> wrapper,
                                    @NotNull InspectionTreeNode toolNode, boolean showStructure, boolean groupBySeverity) {
    InspectionToolPresentation presentation = context.getPresentation(wrapper);
    if (!(presentation instanceof com.intellij.codeInspection.ui.DefaultInspectionToolPresentation defaultPresentation)) return;
    for (Map.Entry<String, Set<RefEntity>> group : defaultPresentation.getContent().entrySet()) {
      for (RefEntity entity : group.getValue()) {
        presentation.createRefNode(entity, context.getView().getTree().getInspectionTreeModel(), toolNode);
      }
    }
  }
}
