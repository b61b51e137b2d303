// Stand-in for the IDE platform's ElseExpressionPostfixTemplateBase: ".else" makes the negated expression the condition of an if.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class ElseExpressionPostfixTemplateBase extends SurroundPostfixTemplateBase {
  protected ElseExpressionPostfixTemplateBase(@NotNull PostfixTemplatePsiInfo psiInfo, @NotNull PostfixTemplateExpressionSelector selector) {
    super("else", "if (!expr)", psiInfo, selector);
  }

  @Override
  protected @NotNull PsiElement getWrappedExpression(@NotNull PsiElement expression) {
    return expression.replace(myPsiInfo.getNegatedExpression(expression));
  }
}
