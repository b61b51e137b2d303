// Stand-in for the IDE platform's MatchingStrategy: which code a structural search walks into.
package com.intellij.structuralsearch.impl.matcher.strategies;

import com.intellij.psi.PsiElement;

public interface MatchingStrategy {
  boolean continueMatching(PsiElement start);

  boolean shouldSkip(PsiElement element, PsiElement elementToMatchWith);
}
