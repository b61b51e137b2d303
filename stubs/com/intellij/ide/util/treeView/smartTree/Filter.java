// Stand-in for the IDE platform's smartTree Filter: hides structure tree nodes (when switched on, or off for reverted filters).
package com.intellij.ide.util.treeView.smartTree;

public interface Filter extends TreeAction {
  Filter[] EMPTY_ARRAY = new Filter[0];

  boolean isVisible(TreeElement treeNode);

  boolean isReverted();
}
