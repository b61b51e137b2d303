// Stand-in for the IDE platform's syntax-tree TreeUtil: searches among a node's children.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeUtil {
  private TreeUtil() { }

  /** The last child of the node that has the type. */
  public static @Nullable ASTNode findChildBackward(@NotNull ASTNode parent, @NotNull IElementType type) {
    for (ASTNode child = parent.getLastChildNode(); child != null; child = child.getTreePrev()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  public static @Nullable ASTNode findFirstLeaf(@NotNull ASTNode element) {
    ASTNode current = element;
    while (current.getFirstChildNode() != null) current = current.getFirstChildNode();
    return current;
  }

  public static @Nullable ASTNode findLastLeaf(@NotNull ASTNode element) {
    ASTNode current = element;
    while (current.getLastChildNode() != null) current = current.getLastChildNode();
    return current;
  }
}
