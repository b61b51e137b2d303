/*
 * Backs user-defined PHP postfix templates whose text and expression conditions come from
 * settings. One constructor takes a ready live template, and the other builds one from raw text
 * through createTemplate. On expansion, getExpressions picks the candidate expressions at the
 * caret. With the topmost flag set it uses the topmost selector; otherwise it uses every
 * expression covering the offset. getTopmostExpression widens an element to the last expression
 * found at its text offset.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.editable.EditablePostfixTemplateWithMultipleExpressions;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpEditablePostfixTemplate extends EditablePostfixTemplateWithMultipleExpressions<PostfixTemplateExpressionCondition<PhpExpression>> {

  protected PhpEditablePostfixTemplate(@NotNull String templateId,
                                       @NotNull String templateName,
                                       @NotNull TemplateImpl liveTemplate,
                                       @NotNull String example,
                                       @NotNull Set<PostfixTemplateExpressionCondition<PhpExpression>> expressionConditions,
                                       boolean useTopmostExpression,
                                       @NotNull PostfixTemplateProvider provider) {
    super(templateId, templateName, liveTemplate, example, expressionConditions, useTopmostExpression, provider);
  }

  public PhpEditablePostfixTemplate(@NotNull String templateId,
                                    @NotNull String templateName,
                                    @NotNull String templateText,
                                    @NotNull String example,
                                    @NotNull Set<PostfixTemplateExpressionCondition<PhpExpression>> expressionConditions,
                                    boolean useTopmostExpression,
                                    @NotNull PostfixTemplateProvider provider) {
    super(templateId, templateName, createTemplate(templateText), example, expressionConditions, useTopmostExpression, provider);
  }

  @NotNull
  @Override
  protected PsiElement getTopmostExpression(@NotNull PsiElement element) {
    // Collects the expressions at the element's start offset in its file, and the last item of
    // that list is treated as the outermost one.
    List<PsiElement> expressionsInRange = PhpPostfixUtils.getAllExpressionsAtOffset(element.getContainingFile(), element.getTextOffset());
    PsiElement topmost = ContainerUtil.getLastItem(expressionsInRange);
    // Falls back to the element itself when nothing is found at that offset, so the method never
    // returns null, as its @NotNull contract requires.
    return topmost != null ? topmost : element;
  }

  @Override
  protected List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
    // myUseTopmostExpression is the flag given to the constructor, and the editor sets it from its
    // topmost checkbox. Here it decides which of the two shared selectors supplies the candidates.
    final PostfixTemplateExpressionSelector selector = myUseTopmostExpression ?
                                                       PhpPostfixUtils.selectorTopmost() :
                                                       PhpPostfixUtils.selectorAllExpressionsWithCurrentOffset();
    return selector.getExpressions(context, document, offset);
  }

  @Override
  public boolean isBuiltin() {
    return false;
  }
}
