// Stand-in for the IDE platform's PostfixTemplateExpressionSelector: finds the expressions before the caret that a postfix template may apply to.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface PostfixTemplateExpressionSelector {
  boolean hasExpression(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset);

  @NotNull List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset);

  /** Hands the chosen expression on; without a screen to choose on, the first (innermost) one. */
  void expandForChooseExpression(@NotNull PsiElement context, @NotNull Editor editor, @NotNull Consumer<? super PsiElement> callback);
}
