// Stand-in for the IDE platform's MatchingHandler: matches one pattern node against code (by default through the context's matcher).
package com.intellij.structuralsearch.impl.matcher.handlers;

import com.intellij.psi.PsiElement;
import com.intellij.structuralsearch.impl.matcher.MatchContext;
import org.jetbrains.annotations.NotNull;

public abstract class MatchingHandler {
  public boolean match(PsiElement patternNode, PsiElement matchedNode, @NotNull MatchContext context) {
    return context.getMatcher().match(patternNode, matchedNode);
  }
}
