// Stand-in for the IDE platform's ResolveResult: one target a reference resolves to.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface ResolveResult {
  ResolveResult[] EMPTY_ARRAY = new ResolveResult[0];

  @Nullable PsiElement getElement();
  boolean isValidResult();
}
