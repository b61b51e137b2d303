// Stand-in for the IDE platform's Expression: computes the value of a live-template variable.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Expression {
  public abstract @Nullable Result calculateResult(ExpressionContext context);

  public @Nullable Result calculateQuickResult(ExpressionContext context) {
    return calculateResult(context);
  }

  public LookupElement @Nullable [] calculateLookupItems(ExpressionContext context) {
    return LookupElement.EMPTY_ARRAY;
  }

  public boolean requiresCommittedPSI() {
    return true;
  }
}
