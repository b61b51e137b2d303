// Stand-in for the IDE platform's SimpleTreeBuilder: the tree builder of a SimpleTree.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import java.util.Comparator;

public class SimpleTreeBuilder extends AbstractTreeBuilder {
  public SimpleTreeBuilder(@NotNull JTree tree, @NotNull DefaultTreeModel model, @NotNull AbstractTreeStructure structure,
                           @NotNull Comparator<? super NodeDescriptor<?>> comparator) {
    super(tree, model, structure, comparator);
  }
}
