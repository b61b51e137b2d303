// Stand-in for the IDE platform's SourceTreeToPsiMap: maps between AST nodes and their PSI elements.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public final class SourceTreeToPsiMap {
  private SourceTreeToPsiMap() {
  }

  public static @Nullable PsiElement treeElementToPsi(@Nullable ASTNode element) {
    return element == null ? null : element.getPsi();
  }

  public static @Nullable ASTNode psiElementToTree(@Nullable PsiElement psiElement) {
    return psiElement == null ? null : psiElement.getNode();
  }
}
