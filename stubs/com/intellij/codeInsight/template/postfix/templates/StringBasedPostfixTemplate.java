// Stand-in for the IDE platform's StringBasedPostfixTemplate: replaces the expression by a live template written as text, with $expr$ for the expression.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StringBasedPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  protected StringBasedPostfixTemplate(@NotNull String name, @NotNull String example, @NotNull PostfixTemplateExpressionSelector selector) {
    super(name, example, selector);
  }

  protected StringBasedPostfixTemplate(@NotNull String name, @NotNull String example, @NotNull PostfixTemplateExpressionSelector selector,
                                       @Nullable PostfixTemplateProvider provider) {
    super(null, name, example, selector, provider);
  }

  /** The template text; $expr$ stands for the expression. */
  public abstract @Nullable String getTemplateString(@NotNull PsiElement element);

  /** Adds the template's other variables. */
  public void setVariables(@NotNull Template template, @NotNull PsiElement element) {
  }

  /** What the template replaces: the expression by default. */
  protected PsiElement getElementToRemove(PsiElement expr) {
    return expr;
  }

  public boolean shouldReformat() {
    return true;
  }

  @Override
  protected void expandForChooseExpression(@NotNull PsiElement expr, @NotNull Editor editor) {
    String templateString = getTemplateString(expr);
    // A null template string just stops here; the platform's class also shows an error hint in the
    // editor.
    if (templateString == null) return;
    Project project = expr.getProject();
    Template template = TemplateManager.getInstance(project).createTemplate("", "", templateString);
    template.addVariable("expr", "\"" + expr.getText() + "\"", "\"" + expr.getText() + "\"", false);
    template.setToReformat(shouldReformat());
    setVariables(template, expr);
    PsiElement toRemove = getElementToRemove(expr);
    int start = toRemove.getTextRange().getStartOffset();
    editor.getDocument().deleteString(start, toRemove.getTextRange().getEndOffset());
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    editor.getCaretModel().moveToOffset(start);
    TemplateManager.getInstance(project).startTemplate(editor, template);
  }
}
