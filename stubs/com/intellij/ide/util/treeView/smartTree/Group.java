// Stand-in for the IDE platform's smartTree Group: a node that gathers structure tree children under one heading.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.navigation.ItemPresentation;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface Group {
  @NotNull ItemPresentation getPresentation();

  @NotNull Collection<TreeElement> getChildren();
}
