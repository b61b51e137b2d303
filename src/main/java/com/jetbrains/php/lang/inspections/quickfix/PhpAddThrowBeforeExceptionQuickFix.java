/*
 * Turns an expression statement whose result is unused into a `throw` statement with that
 * expression as its argument. `applyFix` parses a template `throw` expression, puts a copy of the
 * flagged expression in place of its argument, then swaps the whole statement for it.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpExpressionResultUnusedInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;

public class PhpAddThrowBeforeExceptionQuickFix extends PhpQuickFixBase {
  public static final PhpAddThrowBeforeExceptionQuickFix INSTANCE = new PhpAddThrowBeforeExceptionQuickFix();

  @Override
  public @IntentionFamilyName @NotNull String getFamilyName() {
    return PhpBundle.message("add.throw.before.exception");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement psiElement = descriptor.getPsiElement();
    PsiElement expression = psiElement;

    // When the flagged element is the `match` keyword, the whole `match` expression is what gets
    // thrown, not the keyword itself.
    if (psiElement.getParent() instanceof PhpMatchExpression && "match".equalsIgnoreCase(psiElement.getText())) {
      expression = psiElement.getParent();
    }

    // Any expression that is not the sole content of its statement is left untouched, so the
    // method returns without changes.
    if (!PhpExpressionResultUnusedInspection.isInsideSingleStatement(expression)) {
      return;
    }

    Statement statement = ObjectUtils.tryCast(expression.getParent(), Statement.class);

    assert statement != null;

    PhpThrowExpression throwExpression = PhpPsiElementFactory.createFromText(
      project, PhpThrowExpression.class, "<?php throw new Exception;");

    // The argument of the parsed template is the slot the copied expression is placed into.
    assert throwExpression != null && throwExpression.getArgument() != null;

    throwExpression.getArgument().replace(expression.copy());

    // The statement is replaced by the template's parent, so the template's trailing semicolon is
    // carried over as well.
    statement.replace(throwExpression.getParent());
  }
}
