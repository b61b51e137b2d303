/*
 * Flags additions and subtractions of the literal 1 that can be written as a prefix increment or
 * decrement. Compound assignments such as `$i += 1` and `$i -= 1` go through
 * REPLACEABLE_OPERATOR_ASSIGNMENT_CONDITION. Plain ones such as `$i = $i + 1`, `$i = 1 + $i` and
 * `$i = $i - 1` go through a PhpReplaceableAssignmentCondition that also requires the other
 * operand to be 1. Each path builds its own fix kind, whose replacement text becomes the problem
 * message.
 */
package com.jetbrains.php.lang.inspections.assignment;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.assignment.PhpReplaceAssignmentWithPrefixExpressionQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.assignment.PhpReplaceOperatorAssignmentWithPrefixExpressionQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpAssignmentReplaceableWithPrefixExpressionInspection extends PhpInspection {
  /**
   * Both conditions are built in the static block so they share isLiteralIntOne and their token
   * sets.
   */
  private static final Condition<SelfAssignmentExpression> REPLACEABLE_OPERATOR_ASSIGNMENT_CONDITION;
  private static final Condition<AssignmentExpression> REPLACEABLE_ASSIGNMENT_CONDITION;

  static {
    TokenSet replaceableOperatorTypes = TokenSet.create(PhpTokenTypes.opPLUS_ASGN, PhpTokenTypes.opMINUS_ASGN);
    // Accepts only `+=` or `-=` with a literal 1 value, so `$i += 2` and `$i *= 1` are rejected.
    REPLACEABLE_OPERATOR_ASSIGNMENT_CONDITION = assignment -> {
      final IElementType operatorType = assignment.getOperationType();
      if (!replaceableOperatorTypes.contains(operatorType)) {
        return false;
      }
      final PhpPsiElement value = assignment.getValue();

      return isLiteralIntOne(value);
    };

    // Both operators are replaceable but only plus is commutative, so `$i = 1 + $i` matches while
    // `$i = 1 - $i` does not.
    TokenSet replaceableOperatorTypesAddSub = TokenSet.create(PhpTokenTypes.opPLUS, PhpTokenTypes.opMINUS);
    // The third argument tests whichever operand is left once the variable is matched, requiring
    // it to be the literal 1.
    REPLACEABLE_ASSIGNMENT_CONDITION =
      new PhpReplaceableAssignmentCondition(replaceableOperatorTypesAddSub, TokenSet.create(PhpTokenTypes.opPLUS),
                                            element -> isLiteralIntOne(element));
  }

  /**
   * Requires both an int type and the exact text "1", so `01`, `0x1`, `1.0` or a variable holding
   * 1 do not count.
   */
  private static boolean isLiteralIntOne(PsiElement element) {
    if (!(element instanceof PhpExpression)) return false;

    final PhpExpression expression = (PhpExpression)element;

    return expression.getType().equals(PhpType.INT) && "1".equals(expression.getText());
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression assignment) {
        // Example: `$i -= 1` gets a fix that produces the decrement form.
        if (REPLACEABLE_OPERATOR_ASSIGNMENT_CONDITION.value(assignment)) {
          PhpReplaceOperatorAssignmentWithPrefixExpressionQuickFix fix = new PhpReplaceOperatorAssignmentWithPrefixExpressionQuickFix(assignment);
          String replacementExpression = fix.getReplacementExpressionString();
          String text = PhpBundle.message("inspection.assignment.replaceable.with", replacementExpression);
          holder.registerProblem(assignment, text, fix);
        }
      }

      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignment) {
        // Example: `$i = $i + 1`, or `$i = 1 + $i` through the commutative plus.
        if (!REPLACEABLE_ASSIGNMENT_CONDITION.value(assignment)) {
          return;
        }

        PhpReplaceAssignmentWithPrefixExpressionQuickFix fix = new PhpReplaceAssignmentWithPrefixExpressionQuickFix(assignment);
        String replacementExpression = fix.getReplacementExpressionString();
        String text = PhpBundle.message("inspection.assignment.replaceable.with", replacementExpression);

        // Unlike the compound path, this path can lower the highlight to INFORMATION when the
        // variable may have side effects.
        holder.registerProblem(assignment, text, PhpReplaceableAssignmentCondition.getHighlightType(assignment), fix);
      }
    };
  }
}
