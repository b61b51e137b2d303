// Stand-in for the IDE platform's PsiElementResolveResult.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final boolean myValidResult;

  public PsiElementResolveResult(@NotNull PsiElement element) { this(element, true); }

  public PsiElementResolveResult(@NotNull PsiElement element, boolean validResult) {
    myElement = element;
    myValidResult = validResult;
  }

  @Override public @NotNull PsiElement getElement() { return myElement; }
  @Override public boolean isValidResult() { return myValidResult; }

  public static ResolveResult @NotNull [] createResults(@NotNull Collection<? extends PsiElement> elements) {
    ResolveResult[] results = new ResolveResult[elements.size()];
    int i = 0;
    for (PsiElement element : elements) results[i++] = new PsiElementResolveResult(element);
    return results;
  }

  public static ResolveResult @NotNull [] createResults(PsiElement @NotNull ... elements) {
    return createResults(java.util.Arrays.asList(elements));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiElementResolveResult r && r.myElement.equals(myElement) && r.myValidResult == myValidResult;
  }

  @Override
  public int hashCode() { return myElement.hashCode() * 31 + (myValidResult ? 1 : 0); }
}
