// Stand-in for the IDE platform's PsiUtilCore.
package com.intellij.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public final class PsiUtilCore {
  public static final PsiElement[] PSI_ELEMENT_ARRAY_FACTORY_EMPTY = PsiElement.EMPTY_ARRAY;

  private PsiUtilCore() { }

  public static @Nullable IElementType getElementType(@Nullable ASTNode node) {
    return node == null ? null : node.getElementType();
  }

  public static @Nullable IElementType getElementType(@Nullable PsiElement element) {
    if (element == null) return null;
    ASTNode node = element.getNode();
    return node == null ? null : node.getElementType();
  }

  public static PsiElement @NotNull [] toPsiElementArray(@NotNull Collection<? extends PsiElement> collection) {
    return collection.isEmpty() ? PsiElement.EMPTY_ARRAY : collection.toArray(PsiElement.EMPTY_ARRAY);
  }

  public static @Nullable VirtualFile getVirtualFile(@Nullable PsiElement element) {
    if (element == null || !element.isValid()) return null;
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    return file == null ? null : file.getOriginalFile().getVirtualFile();
  }
}
