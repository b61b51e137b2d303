// Stand-in for the IDE platform's TreeUtil (Swing trees): expanding, selecting and walking tree nodes.
package com.intellij.util.ui.tree;

import com.intellij.util.containers.TreeTraversal;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TreeUtil {
  private TreeUtil() { }

  /** Expands the rows of the tree down to the given depth (1 shows the root's children). */
  public static void expand(@NotNull JTree tree, int levels) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      TreePath path = tree.getPathForRow(row);
      if (path != null && path.getPathCount() <= levels) tree.expandRow(row);
    }
  }

  /** Collapses every row deeper than the given depth. */
  public static void collapseAll(@NotNull JTree tree, int keepLevels) {
    for (int row = tree.getRowCount() - 1; row >= 0; row--) {
      TreePath path = tree.getPathForRow(row);
      if (path != null && path.getPathCount() > keepLevels) tree.collapseRow(row);
    }
  }

  public static void selectPath(@NotNull JTree tree, @Nullable TreePath path) {
    if (path == null) return;
    tree.makeVisible(path);
    tree.setSelectionPath(path);
    tree.scrollPathToVisible(path);
  }

  /** The path from the root down to the node. */
  public static @NotNull TreePath getPathFromRoot(@NotNull TreeNode node) {
    List<Object> nodes = new ArrayList<>();
    for (TreeNode each = node; each != null; each = each.getParent()) nodes.add(each);
    Collections.reverse(nodes);
    return new TreePath(nodes.toArray());
  }

  /** The path from the ancestor down to the node, or null when the node is not under it. */
  public static @Nullable TreePath getPath(@NotNull TreeNode ancestor, @NotNull TreeNode node) {
    List<Object> nodes = new ArrayList<>();
    TreeNode each = node;
    for (; each != null && each != ancestor; each = each.getParent()) nodes.add(each);
    if (each == null) return null;
    nodes.add(ancestor);
    Collections.reverse(nodes);
    return new TreePath(nodes.toArray());
  }

  /** The node under the root whose user object is the object, searched through the model. */
  public static @Nullable TreeNode findNodeWithObject(@Nullable Object object, @NotNull TreeModel model, @NotNull Object root) {
    for (Object node : TreeTraversal.PRE_ORDER_DFS.traverse(root, parent -> {
      List<Object> children = new ArrayList<>();
      for (int i = 0; i < model.getChildCount(parent); i++) children.add(model.getChild(parent, i));
      return children;
    })) {
      if (node instanceof javax.swing.tree.DefaultMutableTreeNode && java.util.Objects.equals(((javax.swing.tree.DefaultMutableTreeNode)node).getUserObject(), object)) {
        return (TreeNode)node;
      }
    }
    return null;
  }

  /** Walks the node and the nodes under it. */
  public static @NotNull NodeTraverser treeNodeTraverser(@NotNull TreeNode root) {
    return new NodeTraverser(root);
  }

  /** Keyboard actions of a tree: the stand-in's JTree keeps Swing's own. */
  public static void installActions(@NotNull JTree tree) {
    tree.setToggleClickCount(2);
  }

  public static final class NodeTraverser {
    private final TreeNode myRoot;

    private NodeTraverser(TreeNode root) { myRoot = root; }

    public @NotNull List<TreeNode> traverse(@NotNull TreeTraversal traversal) {
      return traversal.traverse(myRoot, node -> Collections.list(node.children()).stream().map(TreeNode.class::cast).toList());
    }
  }
}
