// Stand-in for com.intellij.ide.TreeExpander: what the "Expand All" / "Collapse All" actions do in a tree.
package com.intellij.ide;

public interface TreeExpander {
  void expandAll();

  boolean canExpand();

  void collapseAll();

  boolean canCollapse();

  default boolean isExpandAllVisible() { return true; }

  default boolean isCollapseAllVisible() { return true; }
}
