// Stand-in for the IDE platform's SurroundPostfixTemplateBase: wraps the expression (with a head and tail) and hands it to a surrounder.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class SurroundPostfixTemplateBase extends PostfixTemplateWithExpressionSelector {
  protected final PostfixTemplatePsiInfo myPsiInfo;

  protected SurroundPostfixTemplateBase(@NotNull String name, @NotNull String descr, @NotNull PostfixTemplatePsiInfo psiInfo,
                                        @NotNull PostfixTemplateExpressionSelector selector) {
    super(name, descr, selector);
    myPsiInfo = psiInfo;
  }

  protected @NotNull String getHead() {
    return "";
  }

  protected @NotNull String getTail() {
    return "";
  }

  protected abstract @NotNull Surrounder getSurrounder();

  /** The expression, changed as the template wants before it is surrounded: by default wrapped in head and tail. */
  protected @NotNull PsiElement getWrappedExpression(@NotNull PsiElement expression) {
    if (getHead().isEmpty() && getTail().isEmpty()) return expression;
    return expression.replace(myPsiInfo.createExpression(expression, getHead(), getTail()));
  }

  @Override
  protected void expandForChooseExpression(@NotNull PsiElement expression, @NotNull Editor editor) {
    PsiElement wrapped = getWrappedExpression(expression);
    TextRange range = getSurrounder().surroundElements(wrapped.getProject(), editor, new PsiElement[]{wrapped});
    if (range != null) {
      editor.getCaretModel().moveToOffset(range.getStartOffset());
      if (!range.isEmpty()) editor.getSelectionModel().setSelection(range.getStartOffset(), range.getEndOffset());
    }
  }
}
