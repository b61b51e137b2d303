// Stand-in for the IDE platform's MatchPredicate: an extra condition on a matched node (type, text, reference...).
package com.intellij.structuralsearch.impl.matcher.predicates;

import com.intellij.psi.PsiElement;
import com.intellij.structuralsearch.impl.matcher.MatchContext;
import org.jetbrains.annotations.NotNull;

public abstract class MatchPredicate {
  public abstract boolean match(@NotNull PsiElement matchedNode, int start, int end, @NotNull MatchContext context);
}
