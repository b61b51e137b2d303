// Stand-in for the IDE platform's SharedImplUtil: the PSI navigation that leaf and composite elements share.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SharedImplUtil {
  private SharedImplUtil() { }

  public static @Nullable PsiElement getParent(@NotNull ASTNode node) {
    ASTNode parent = node.getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  public static @Nullable PsiElement getFirstChild(@NotNull ASTNode node) {
    ASTNode child = node.getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  public static @Nullable PsiElement getLastChild(@NotNull ASTNode node) {
    ASTNode child = node.getLastChildNode();
    return child == null ? null : child.getPsi();
  }

  public static @Nullable PsiElement getNextSibling(@NotNull ASTNode node) {
    ASTNode next = node.getTreeNext();
    return next == null ? null : next.getPsi();
  }

  public static @Nullable PsiElement getPrevSibling(@NotNull ASTNode node) {
    ASTNode prev = node.getTreePrev();
    return prev == null ? null : prev.getPsi();
  }

  public static @Nullable PsiFile getContainingFile(@NotNull ASTNode node) {
    ASTNode root = node;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    PsiElement psi = root instanceof FileElement ? root.getPsi() : null;
    return psi instanceof PsiFile ? (PsiFile)psi : null;
  }

  public static @NotNull PsiManager getManagerByTree(@NotNull ASTNode node) {
    PsiFile file = getContainingFile(node);
    if (file == null) throw new IllegalStateException("the node is not in a file: " + node);
    return file.getManager();
  }

  /** The PSI of every child node that is not a leaf. */
  public static PsiElement @NotNull [] getChildren(@NotNull ASTNode node) {
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child instanceof CompositeElement) result.add(child.getPsi());
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  public static @Nullable PsiElement findElementAt(@NotNull ASTNode node, int offset) {
    ASTNode leaf = node.findLeafElementAt(offset);
    return leaf == null ? null : leaf.getPsi();
  }

  public static void acceptChildren(@NotNull PsiElement element, @NotNull com.intellij.psi.PsiElementVisitor visitor) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }
}
