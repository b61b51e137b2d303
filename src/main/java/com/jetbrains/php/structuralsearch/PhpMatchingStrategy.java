/*
 * Matching strategy that keeps structural search going only for elements in the PHP language and
 * never asks the matcher to skip an element; one shared instance is exposed.
 */
package com.jetbrains.php.structuralsearch;

import com.intellij.psi.PsiElement;
import com.intellij.structuralsearch.impl.matcher.strategies.MatchingStrategy;
import com.jetbrains.php.lang.PhpLanguage;

public class PhpMatchingStrategy implements MatchingStrategy {
  public static final MatchingStrategy INSTANCE = new PhpMatchingStrategy();

  @Override
  public boolean continueMatching(PsiElement start) {
    return start.getLanguage() == PhpLanguage.INSTANCE;
  }

  @Override
  public boolean shouldSkip(PsiElement element, PsiElement elementToMatchWith) {
    return false;
  }
}
