// Stand-in for the IDE platform's NotPostfixTemplate: ".not" replaces the expression by its negation.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class NotPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  private final PostfixTemplatePsiInfo myPsiInfo;

  public NotPostfixTemplate(@NotNull PostfixTemplatePsiInfo info, @NotNull PostfixTemplateExpressionSelector selector) {
    this("not", ".not", "!expr", info, selector);
  }

  /** Typed as the key (with its dot, or a bare terminal such as "!"). */
  public NotPostfixTemplate(@NotNull String name, @NotNull String key, @NotNull String example, @NotNull PostfixTemplatePsiInfo info,
                            @NotNull PostfixTemplateExpressionSelector selector) {
    super(null, name, key, example, selector, null);
    myPsiInfo = info;
  }

  @Override
  protected void expandForChooseExpression(@NotNull PsiElement expression, @NotNull Editor editor) {
    PsiElement replaced = expression.replace(myPsiInfo.getNegatedExpression(expression));
    editor.getCaretModel().moveToOffset(replaced.getTextRange().getEndOffset());
  }
}
