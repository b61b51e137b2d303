/*
 * Reports a ternary expression whose false branch is itself a ternary and offers two quick fixes,
 * one rewriting it with left associativity and one with right associativity. A pair is skipped
 * only when both the outer and the nested expression report isShort(). Only the false variant is
 * examined: in a ? b : c ? d : e the inner c ? d : e triggers the report, but a ternary nested in
 * the condition or the true branch does not.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpNestedTernaryExpressionUsageInspection extends PhpInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpTernaryExpression(TernaryExpression expression) {
        // tryCast gives null when the false variant is missing or is not a ternary, and that ends
        // the visit.
        TernaryExpression nestedTernaryExpression = ObjectUtils.tryCast(expression.getFalseVariant(), TernaryExpression.class);
        if (nestedTernaryExpression == null) return; // it is not nested ternary expression

        if (!expression.isShort() || !nestedTernaryExpression.isShort()) {
          final LocalQuickFix leftAssociativeExpression = new PhpReplaceNestedTernaryExpressionWithLeftAssociativeExpressionQuickFix(expression);
          final LocalQuickFix rightAssociativeExpression = new PhpReplaceNestedTernaryExpressionWithRightAssociativeExpressionQuickFix(expression);

          holder.registerProblem(expression, PhpBundle.message("inspection.nested.ternary.expression"),
                                 leftAssociativeExpression, rightAssociativeExpression);
        }
      }
    };
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP740;
  }
}
