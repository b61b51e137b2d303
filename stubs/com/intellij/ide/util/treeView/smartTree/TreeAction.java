// Stand-in for the IDE platform's smartTree TreeAction: a named toggle of a structure tree (sorter, filter, grouper).
package com.intellij.ide.util.treeView.smartTree;

import org.jetbrains.annotations.NotNull;

public interface TreeAction {
  @NotNull ActionPresentation getPresentation();

  @NotNull String getName();
}
