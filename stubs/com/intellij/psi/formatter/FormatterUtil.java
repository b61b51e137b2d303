// Stand-in for the IDE platform's FormatterUtil: AST helpers the formatters share.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FormatterUtil {
  private FormatterUtil() {
  }

  public static boolean isWhitespaceOrEmpty(@Nullable ASTNode node) {
    if (node == null) return false;
    // Here an empty error element counts as white space too; the platform's check leaves error
    // elements out.
    return node.getElementType() == TokenType.WHITE_SPACE || node.getTextLength() == 0;
  }

  public static boolean containsWhiteSpacesOnly(@Nullable ASTNode node) {
    if (node == null) return false;
    if (node.getElementType() == TokenType.WHITE_SPACE) return true;
    if (node.getFirstChildNode() == null) return node.getText().trim().isEmpty();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (!containsWhiteSpacesOnly(child)) return false;
    }
    return true;
  }

  public static @Nullable ASTNode getPreviousNonWhitespaceSibling(@Nullable ASTNode node) {
    ASTNode prev = node == null ? null : node.getTreePrev();
    while (prev != null && isWhitespaceOrEmpty(prev)) prev = prev.getTreePrev();
    return prev;
  }

  public static @Nullable ASTNode getNextNonWhitespaceSibling(@Nullable ASTNode node) {
    ASTNode next = node == null ? null : node.getTreeNext();
    while (next != null && isWhitespaceOrEmpty(next)) next = next.getTreeNext();
    return next;
  }

  public static @Nullable ASTNode getPreviousNonWhitespaceLeaf(@Nullable ASTNode node) {
    if (node == null) return null;
    for (ASTNode n = node; n != null; n = n.getTreeParent()) {
      ASTNode prev = n.getTreePrev();
      while (prev != null) {
        ASTNode leaf = prev;
        while (leaf.getLastChildNode() != null) leaf = leaf.getLastChildNode();
        if (!isWhitespaceOrEmpty(leaf)) return leaf;
        prev = prev.getTreePrev();
      }
    }
    return null;
  }

  /** Whether the closest non-white-space sibling before the node is of one of the types. */
  public static boolean isPrecededBy(@Nullable ASTNode node, IElementType... expectedTypes) {
    ASTNode prev = getPreviousNonWhitespaceSibling(node);
    if (prev == null) return false;
    for (IElementType type : expectedTypes) {
      if (prev.getElementType() == type) return true;
    }
    return false;
  }

  public static boolean isPrecededBy(@Nullable ASTNode node, @NotNull TokenSet expectedTypes) {
    ASTNode prev = getPreviousNonWhitespaceSibling(node);
    return prev != null && expectedTypes.contains(prev.getElementType());
  }

  public static boolean isFollowedBy(@Nullable ASTNode node, IElementType expectedType) {
    ASTNode next = getNextNonWhitespaceSibling(node);
    return next != null && next.getElementType() == expectedType;
  }
}
