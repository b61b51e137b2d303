// Stand-in for the IDE platform's PostfixTemplateWithExpressionSelector: a postfix template that applies to an expression its selector finds.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PostfixTemplateWithExpressionSelector extends PostfixTemplate {
  private final PostfixTemplateExpressionSelector mySelector;

  protected PostfixTemplateWithExpressionSelector(@Nullable String id, @NotNull String name, @NotNull String example,
                                                  @NotNull PostfixTemplateExpressionSelector selector, @Nullable PostfixTemplateProvider provider) {
    super(id, name, example, provider);
    mySelector = selector;
  }

  protected PostfixTemplateWithExpressionSelector(@Nullable String id, @NotNull String name, @NotNull String key, @NotNull String example,
                                                  @NotNull PostfixTemplateExpressionSelector selector, @Nullable PostfixTemplateProvider provider) {
    super(id, name, key, example, provider);
    mySelector = selector;
  }

  protected PostfixTemplateWithExpressionSelector(@NotNull String name, @NotNull String example, @NotNull PostfixTemplateExpressionSelector selector) {
    this(null, name, example, selector, null);
  }

  public @NotNull PostfixTemplateExpressionSelector getSelector() { return mySelector; }

  @Override
  public boolean isApplicable(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset) {
    return mySelector.hasExpression(context, copyDocument, newOffset);
  }

  @Override
  public void expand(@NotNull PsiElement context, @NotNull Editor editor) {
    mySelector.expandForChooseExpression(context, editor, expression -> expandForChooseExpression(expression, editor));
  }

  protected abstract void expandForChooseExpression(@NotNull PsiElement expression, @NotNull Editor editor);
}
