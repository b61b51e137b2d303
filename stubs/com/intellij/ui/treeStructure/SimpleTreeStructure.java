// Stand-in for the IDE platform's SimpleTreeStructure: a tree structure whose elements are SimpleNodes that know their children.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SimpleTreeStructure extends AbstractTreeStructure {
  @Override
  public Object @NotNull [] getChildElements(@NotNull Object element) {
    return ((SimpleNode)element).getChildren();
  }

  @Override
  public @Nullable Object getParentElement(@NotNull Object element) {
    return ((SimpleNode)element).getParent();
  }

  @Override
  public @NotNull NodeDescriptor<?> createDescriptor(@NotNull Object element, @Nullable NodeDescriptor<?> parentDescriptor) {
    return (SimpleNode)element;
  }

  @Override
  public void commit() { }

  @Override
  public boolean hasSomethingToCommit() { return false; }
}
