// Stand-in for the IDE platform's CheckboxTreeListener: hears of check box changes in a CheckboxTree.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

public interface CheckboxTreeListener {
  default void nodeStateChanged(@NotNull CheckedTreeNode node) { }
}
