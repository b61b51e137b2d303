// Stand-in for the IDE platform's syntax-tree TreeUtil: searches among a node's children.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class TreeUtil {
  private TreeUtil() { }

  /** The last child of the node that has the type. */
  public static @Nullable ASTNode findChildBackward(@NotNull ASTNode parent, @NotNull IElementType type) {
    for (ASTNode child = parent.getLastChildNode(); child != null; child = child.getTreePrev()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  /**
   * Only the first child is followed, so an empty composite is returned itself; the platform's
   * TreeUtil skips empty composites and gives null when no leaf exists.
   */
  public static @Nullable ASTNode findFirstLeaf(@NotNull ASTNode element) {
    ASTNode current = element;
    while (current.getFirstChildNode() != null) current = current.getFirstChildNode();
    return current;
  }

  /**
   * Same here: only last children are followed and an empty composite comes back itself, where the
   * platform skips it and can give null.
   */
  public static @Nullable ASTNode findLastLeaf(@NotNull ASTNode element) {
    ASTNode current = element;
    while (current.getLastChildNode() != null) current = current.getLastChildNode();
    return current;
  }

  /**
   * Gives the node the children of a node parsed afresh from its new text, as committing a document does: children whose type
   * and text did not change stay (with their PSI), a single changed child of the same type is merged the same way, and only the
   * nodes in between are replaced.
   */
  public static void mergeChildren(@NotNull CompositeElement old, @NotNull CompositeElement fresh) {
    List<TreeElement> oldChildren = new ArrayList<>();
    for (TreeElement child = old.getFirstChildNode(); child != null; child = child.myNext) oldChildren.add(child);
    List<TreeElement> freshChildren = new ArrayList<>();
    for (TreeElement child = fresh.getFirstChildNode(); child != null; child = child.myNext) freshChildren.add(child);
    int front = 0;
    while (front < oldChildren.size() && front < freshChildren.size() && unchanged(oldChildren.get(front), freshChildren.get(front))) front++;
    int back = 0;
    while (back < oldChildren.size() - front && back < freshChildren.size() - front
           && unchanged(oldChildren.get(oldChildren.size() - 1 - back), freshChildren.get(freshChildren.size() - 1 - back))) {
      back++;
    }
    List<TreeElement> oldMiddle = oldChildren.subList(front, oldChildren.size() - back);
    List<TreeElement> freshMiddle = freshChildren.subList(front, freshChildren.size() - back);
    if (oldMiddle.size() == 1 && freshMiddle.size() == 1 && oldMiddle.get(0) instanceof CompositeElement oldChild
        && freshMiddle.get(0) instanceof CompositeElement freshChild && oldChild.getElementType() == freshChild.getElementType()) {
      mergeChildren(oldChild, freshChild);
    }
    else {
      TreeElement anchor = back == 0 ? null : oldChildren.get(oldChildren.size() - back);
      for (TreeElement child : oldMiddle) old.rawRemoveChild(child);
      for (TreeElement child : freshMiddle) old.rawAddChild(child, anchor);
    }
    if (old.getCachedPsi() instanceof ASTDelegatePsiElement psi) psi.subtreeChanged();
  }

  private static boolean unchanged(@NotNull TreeElement old, @NotNull TreeElement fresh) {
    return old.getElementType() == fresh.getElementType() && old.getTextLength() == fresh.getTextLength() && old.textMatches(fresh.getChars());
  }
}
