/*
 * Reports expressions whose two sides are structurally equivalent: binary expressions with
 * comparison, logical, minus, division or null-coalescing operators, and ternaries whose true and
 * false branches match. Both visits feed checkSameOperands, which strips parentheses and then runs
 * PsiEquivalenceUtil. Binary operands are compared with the side-effect comparator, while ternary
 * branches are compared without one.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpressionWithSameOperandsInspection extends PhpInspection {
  // Function calls that may have side effects are never considered equal
  private static final Comparator<PsiReference> CONSIDER_FUNCTION_REFERENCES_DIFFERENT_COMPARATOR =
    (o1, o2) -> o1 instanceof FunctionReference && PhpSideEffectDetector.canContainSideEffect((PsiElement)o1) ||
                o2 instanceof FunctionReference && PhpSideEffectDetector.canContainSideEffect((PsiElement)o2) ? 1 : 0;

  /**
   * Operators where matching operands usually point to a mistake, such as $a - $a, $a / $a or $a
   * && $a; + and * are not included, so $a + $a is never reported.
   */
  public static final TokenSet EXPRESSION_SUPPOSED_FOR_DIFFERENT_OPERANDS =
    TokenSet.orSet(PhpTokenTypes.tsCOMPARE_OPS,
                   PhpTokenTypes.tsLOGICAL_OPS,
                   TokenSet.create(PhpTokenTypes.opMINUS, PhpTokenTypes.opDIV, PhpTokenTypes.opCOALESCE));

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpBinaryExpression(BinaryExpression expr) {
        IElementType type = expr.getOperationType();
        if ((EXPRESSION_SUPPOSED_FOR_DIFFERENT_OPERANDS.contains(type))) {
          checkSameOperands(expr, expr.getLeftOperand(), expr.getRightOperand(), CONSIDER_FUNCTION_REFERENCES_DIFFERENT_COMPARATOR);
        }

      }

      // Parentheses are removed first so that ($a) == $a counts as a match; a null operand, as in
      // incomplete code, skips the check entirely.
      private void checkSameOperands(PsiElement expr, PsiElement left, PsiElement right, @Nullable Comparator<PsiReference> comparator) {
        left = PhpPsiUtil.unparenthesize(left);
        right = PhpPsiUtil.unparenthesize(right);

        if (left == null || right == null) {
          return;
        }

        // A non-null comparator selects the overload that lets it declare references different.
        // With null, the overload without a comparator is used, so side-effecting calls in ternary
        // branches are not treated as different.
        if (comparator != null && PsiEquivalenceUtil.areElementsEquivalent(left, right, comparator, null, null, false) ||
            comparator == null && PsiEquivalenceUtil.areElementsEquivalent(left, right, null, false)) {
          holder.registerProblem(expr, getMessage());
        }
      }

      @Override
      public void visitPhpTernaryExpression(TernaryExpression expr) {
        // Ternaries pass no comparator, so for them the function-call side-effect rule does not
        // apply.
        checkSameOperands(expr, expr.getTrueVariant(), expr.getFalseVariant(), null);
      }
    };
  }

  @InspectionMessage
  private static String getMessage() {
    return PhpBundle.message("inspection.expression.have.same.operands");
  }
}
