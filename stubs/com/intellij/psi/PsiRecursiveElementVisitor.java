// Stand-in for the IDE platform's PsiRecursiveElementVisitor: visits an element and then all its children, depth first.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    element.acceptChildren(this);
  }
}
