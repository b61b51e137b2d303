// Stand-in for the IDE platform's Macro: a named function usable in live-template variable expressions.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Macro {
  public abstract @NotNull String getName();

  public @NotNull String getPresentableName() { return getName() + "()"; }

  public @NotNull String getDefaultValue() { return ""; }

  public abstract @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context);

  public @Nullable Result calculateQuickResult(Expression @NotNull [] params, ExpressionContext context) {
    return null;
  }

  public LookupElement @Nullable [] calculateLookupItems(Expression @NotNull [] params, ExpressionContext context) {
    return null;
  }

  /** How strongly the completion list this macro shows takes the keyboard. */
  public @NotNull com.intellij.codeInsight.lookup.LookupFocusDegree getLookupFocusDegree() {
    return com.intellij.codeInsight.lookup.LookupFocusDegree.FOCUSED;
  }

  public boolean isAcceptableInContext(TemplateContextType context) {
    return true;
  }
}
