// Stand-in for the IDE platform's PsiReferenceProvider: gives the references of an element.
package com.intellij.psi;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

public abstract class PsiReferenceProvider {
  public abstract PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context);

  /** Whether the provider's references may resolve to the target; false lets searches for the target skip it. */
  public boolean acceptsTarget(@NotNull PsiElement target) { return true; }
}
