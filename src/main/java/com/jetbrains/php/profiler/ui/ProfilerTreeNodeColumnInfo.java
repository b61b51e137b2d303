/*
 * Column definition whose value for a row is the tree node itself, leaving renderers to read any
 * field from it.
 */
package com.jetbrains.php.profiler.ui;

import com.intellij.util.ui.ColumnInfo;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ProfilerTreeNodeColumnInfo<T> extends ColumnInfo<ProfilerTreeNode<T>, ProfilerTreeNode<T>> {
  public ProfilerTreeNodeColumnInfo(@NotNull @Nls final String name) {
    super(name);
  }

  @Override
  public ProfilerTreeNode<T> valueOf(final ProfilerTreeNode<T> treeNode) {
    return treeNode;
  }
}
