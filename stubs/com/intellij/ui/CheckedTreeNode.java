// Stand-in for the IDE platform's CheckedTreeNode: a tree node with a check box state.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.tree.DefaultMutableTreeNode;

public class CheckedTreeNode extends DefaultMutableTreeNode {
  protected boolean isChecked = true;
  private boolean isEnabled = true;

  public CheckedTreeNode() { }

  public CheckedTreeNode(@Nullable Object userObject) { super(userObject); }

  public boolean isChecked() { return isChecked; }

  public void setChecked(boolean checked) { isChecked = checked; }

  public boolean isEnabled() { return isEnabled; }

  public void setEnabled(boolean enabled) { isEnabled = enabled; }
}
