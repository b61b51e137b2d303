// Stand-in for the IDE platform's PostfixTemplateExpressionSelectorBase: an expression selector that filters the candidates a subclass finds.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class PostfixTemplateExpressionSelectorBase implements PostfixTemplateExpressionSelector {
  protected final Condition<? super PsiElement> myAdditionalCondition;

  public PostfixTemplateExpressionSelectorBase(@Nullable Condition<? super PsiElement> condition) {
    myAdditionalCondition = condition;
  }

  @Override
  public boolean hasExpression(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset) {
    return !getExpressions(context, copyDocument, newOffset).isEmpty();
  }

  /** The candidates that pass the filter and end at the offset or before it. */
  @Override
  public @NotNull List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element : getNonFilteredExpressions(context, document, offset)) {
      if (element.getTextRange().getEndOffset() <= offset && (myAdditionalCondition == null || myAdditionalCondition.value(element))) {
        result.add(element);
      }
    }
    return result;
  }

  @Override
  public void expandForChooseExpression(@NotNull PsiElement context, @NotNull Editor editor, @NotNull Consumer<? super PsiElement> callback) {
    List<PsiElement> expressions = getExpressions(context, editor.getDocument(), editor.getCaretModel().getOffset());
    if (!expressions.isEmpty()) callback.consume(expressions.get(0));
  }

  protected abstract List<PsiElement> getNonFilteredExpressions(@NotNull PsiElement context, @NotNull Document document, int offset);
}
