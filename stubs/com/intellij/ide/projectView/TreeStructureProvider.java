// Stand-in for the IDE platform's TreeStructureProvider: lets a plug-in change the children the project view shows under a node.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface TreeStructureProvider {
  @NotNull Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent, @NotNull Collection<AbstractTreeNode<?>> children,
                                                  ViewSettings settings);

  /** Data (by data id) for the selected nodes, or null to leave it to others. */
  default @org.jetbrains.annotations.Nullable Object getData(@NotNull Collection<AbstractTreeNode<?>> selected, @NotNull String dataId) { return null; }
}
