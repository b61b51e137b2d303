// Stand-in for the IDE platform's NotPostfixTemplate: ".not" replaces the expression by its negation.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  private final PostfixTemplatePsiInfo myPsiInfo;

  public NotPostfixTemplate(@NotNull PostfixTemplatePsiInfo info, @NotNull PostfixTemplateExpressionSelector selector) {
    this(null, "not", "!expr", info, selector);
  }

  public NotPostfixTemplate(@Nullable String id, @NotNull String name, @NotNull String example, @NotNull PostfixTemplatePsiInfo info,
                            @NotNull PostfixTemplateExpressionSelector selector) {
    super(id, name, example, selector, null);
    myPsiInfo = info;
  }

  @Override
  protected void expandForChooseExpression(@NotNull PsiElement expression, @NotNull Editor editor) {
    PsiElement replaced = expression.replace(myPsiInfo.getNegatedExpression(expression));
    editor.getCaretModel().moveToOffset(replaced.getTextRange().getEndOffset());
  }
}
