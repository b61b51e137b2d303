// Stand-in for the IDE platform's PostfixTemplatePsiInfo: how a language builds a wrapped or negated copy of an expression.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class PostfixTemplatePsiInfo {
  /** A new expression: prefix, the context's text, suffix. */
  public abstract @NotNull PsiElement createExpression(@NotNull PsiElement context, @NotNull String prefix, @NotNull String suffix);

  public abstract @NotNull PsiElement getNegatedExpression(@NotNull PsiElement element);
}
