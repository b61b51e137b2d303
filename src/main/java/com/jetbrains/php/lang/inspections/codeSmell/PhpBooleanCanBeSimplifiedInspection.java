/*
 * Flags a true or false literal that sits directly, apart from parentheses, under a unary operator
 * or a logical binary operator. The report goes on the topmost enclosing expression that
 * PhpInstanceofIsAlwaysTrueInspection computes for it, and that inspection's fix is offered. For
 * example, $a && true or !false would be reported.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantEvaluator;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpBooleanCanBeSimplifiedInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpConstantReference(ConstantReference constantReference) {
        if (PhpLangUtil.isFalse(constantReference) || PhpLangUtil.isTrue(constantReference)) {
          // Parentheses are skipped so that !(true) is treated like !true.
          final PsiElement parent = PhpTernaryExpressionCanBeReplacedWithConditionInspection.skipParentParenthesis(constantReference).getParent();
          if (parent instanceof UnaryExpression ||
              (parent instanceof BinaryExpression &&
               PhpTokenTypes.tsLOGICAL_OPS.contains(((BinaryExpression)parent).getOperationType()))) {
            // The helper returns a pair: the constant value it computed, and the outermost
            // expression that value decides. The pair's first part picks the fix and its second
            // part is what gets highlighted.
            Pair<PhpExpressionAlwaysConstantEvaluator.ConstantValue, PsiElement> expressionToReport = PhpInstanceofIsAlwaysTrueInspection.computeTopmostExpressionWithConstantValue(
              PhpExpressionAlwaysConstantEvaluator.ConstantValue.TRUE, constantReference, null);
            holder.registerProblem(
              expressionToReport.second,
              PhpBundle.message("inspection.php.boolean.expression.can.be.simplified"),
              PhpInstanceofIsAlwaysTrueInspection.getFixInternal(expressionToReport.first, expressionToReport.second)
            );
          }
        }
      }
    };
  }
}
