// Stand-in for the IDE platform's GotoDeclarationHandlerBase: a go-to-declaration handler with a single target.
package com.intellij.codeInsight.navigation.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public abstract class GotoDeclarationHandlerBase implements GotoDeclarationHandler {
  @Override
  public PsiElement @Nullable [] getGotoDeclarationTargets(@Nullable PsiElement sourceElement, int offset, Editor editor) {
    PsiElement target = getGotoDeclarationTarget(sourceElement, editor);
    return target != null ? new PsiElement[]{target} : null;
  }

  public abstract @Nullable PsiElement getGotoDeclarationTarget(@Nullable PsiElement sourceElement, @Nullable Editor editor);
}
