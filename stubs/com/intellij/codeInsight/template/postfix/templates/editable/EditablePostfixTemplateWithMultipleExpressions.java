// Stand-in for the IDE platform's EditablePostfixTemplateWithMultipleExpressions: a user-made postfix template, a live template with $EXPR$
// for the expression, applying to the expressions that meet any of its conditions (all when it has none).
package com.intellij.codeInsight.template.postfix.templates.editable;

import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class EditablePostfixTemplateWithMultipleExpressions<ConditionType extends PostfixTemplateExpressionCondition>
  extends PostfixTemplate {
  public static final String EXPR = "EXPR";

  protected final Set<ConditionType> myExpressionConditions;
  protected final boolean myUseTopmostExpression;
  private final TemplateImpl myLiveTemplate;

  protected EditablePostfixTemplateWithMultipleExpressions(@NotNull String templateId, @NotNull String templateName,
                                                           @NotNull TemplateImpl liveTemplate, @NotNull String example,
                                                           @NotNull Set<? extends ConditionType> expressionConditions,
                                                           boolean useTopmostExpression, @NotNull PostfixTemplateProvider provider) {
    super(templateId, templateName, example, provider);
    myLiveTemplate = liveTemplate;
    myExpressionConditions = Collections.unmodifiableSet(new LinkedHashSet<>(expressionConditions));
    myUseTopmostExpression = useTopmostExpression;
  }

  /** A live template from its text: $EXPR$ stands for the expression, $END$ for where the caret ends. */
  public static @NotNull TemplateImpl createTemplate(@NotNull String templateText) {
    TemplateImpl template = new TemplateImpl("fakeKey", templateText, "");
    template.setToReformat(true);
    return template;
  }

  public @NotNull TemplateImpl getLiveTemplate() { return myLiveTemplate; }

  public @NotNull Set<ConditionType> getExpressionConditions() { return myExpressionConditions; }

  public boolean isUseTopmostExpression() { return myUseTopmostExpression; }

  protected abstract List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset);

  protected abstract @NotNull PsiElement getTopmostExpression(@NotNull PsiElement element);

  @SuppressWarnings("unchecked")
  protected boolean checkCondition(@NotNull PsiElement element) {
    if (myExpressionConditions.isEmpty()) return true;
    for (ConditionType condition : myExpressionConditions) {
      if (condition.value(element)) return true;
    }
    return false;
  }

  private @NotNull List<PsiElement> getApplicableExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement expression : getExpressions(context, document, offset)) {
      if (checkCondition(expression)) result.add(expression);
    }
    return result;
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset) {
    return !getApplicableExpressions(context, copyDocument, newOffset).isEmpty();
  }

  /** Replaces the first applicable expression (its topmost one when so set) by the live template. */
  @Override
  public void expand(@NotNull PsiElement context, @NotNull Editor editor) {
    List<PsiElement> expressions = getApplicableExpressions(context, editor.getDocument(), editor.getCaretModel().getOffset());
    if (expressions.isEmpty()) return;
    // With several applicable expressions this stub takes the first; the platform's class lets the
    // user pick one from a popup.
    PsiElement expression = myUseTopmostExpression ? getTopmostExpression(expressions.get(0)) : expressions.get(0);
    String text = expression.getText();
    TemplateImpl template = new TemplateImpl(myLiveTemplate.getKey(), myLiveTemplate.getString(), myLiveTemplate.getGroupName());
    template.setToReformat(myLiveTemplate.isToReformat());
    template.addVariable(EXPR, "\"" + text + "\"", "\"" + text + "\"", false);
    int start = expression.getTextRange().getStartOffset();
    editor.getDocument().deleteString(start, expression.getTextRange().getEndOffset());
    PsiDocumentManager.getInstance(expression.getProject()).commitDocument(editor.getDocument());
    editor.getCaretModel().moveToOffset(start);
    TemplateManager.getInstance(expression.getProject()).startTemplate(editor, template);
  }

  @Override
  public boolean isBuiltin() {
    return false;
  }
}
