// Stand-in for the IDE platform's TargetElementEvaluatorEx2: a language extension that says which element a reference or a name at the caret stands for.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TargetElementEvaluatorEx2 {
  /** The element the reference leads to, or null for the reference's own resolve. */
  public @Nullable PsiElement getElementByReference(@NotNull PsiReference ref, int flags) {
    return null;
  }

  /** The named element whose name is the given leaf, or null for the default. */
  public @Nullable PsiElement getNamedElement(@NotNull PsiElement element) {
    return null;
  }

  public boolean isAcceptableNamedParent(@NotNull PsiElement parent) {
    return true;
  }

  public boolean includeSelfInGotoImplementation(@NotNull PsiElement element) {
    return true;
  }
}
