// Stand-in for the IDE platform's Tree: a Swing tree.
package com.intellij.ui.treeStructure;

import javax.swing.*;
import javax.swing.tree.TreeModel;

public class Tree extends JTree {
  public Tree() {
    super();
  }

  public Tree(TreeModel treeModel) {
    super(treeModel);
  }
}
