package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Reports parentheses that change nothing: around an expression that binds tighter than the operator it is an
 * operand of (or as tight, on the side the operator groups from), around a whole statement, argument, array
 * element, returned or assigned value, and doubled parentheses.
 */
public class PhpUnnecessaryParenthesesInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpParenthesizedExpression(ParenthesizedExpression expression) {
        if (isParensUnnecessary(expression)) {
          holder.registerProblem(expression, PhpBundle.message("inspection.message.unnecessary.parentheses"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, new PhpRemoveUnnecessaryParenthesesQuickFix());
        }
      }
    };
  }

  /** Whether removing the parentheses keeps the meaning of the code. */
  public static boolean isParensUnnecessary(@NotNull ParenthesizedExpression parenthesized) {
    PhpPsiElement inner = parenthesized.getArgument();
    if (inner == null) return false;
    PsiElement parent = parenthesized.getParent();
    // Doubled parentheses "((x))": one layer is always redundant.
    if (inner instanceof ParenthesizedExpression || parent instanceof ParenthesizedExpression) return true;
    int innerPrecedence = PhpParenthesesPrecedenceAnalyzer.getPrecedence(inner);
    // Parentheses that open a statement, as in "($a);"; a return is handled below.
    if (parent instanceof Statement && !(parent instanceof PhpReturn) && parent.getFirstChild() == parenthesized) {
      return true;
    }
    // An argument, array element or returned value stands alone, so no operator competes for it.
    if (parent instanceof PhpReturn || parent instanceof ParameterList || parent instanceof ArrayHashElement) {
      // a value on its own
      return true;
    }
    // 20 is the assignment level: "$a = ($b = $c)" needs none, while "$a = ($b and $c)" does,
    // since "and" is 12.
    if (parent instanceof AssignmentExpression) {
      // only the assigned value; assignments group from the right
      return ((AssignmentExpression)parent).getValue() == parenthesized && innerPrecedence >= 20;
    }
    if (parent instanceof BinaryExpression || parent instanceof UnaryExpression || parent instanceof TernaryExpression) {
      int outerPrecedence = PhpParenthesesPrecedenceAnalyzer.getPrecedence(parent);
      // Example: "$a + ($b * $c)", where 70 > 60.
      if (innerPrecedence > outerPrecedence) return true;
      // At the same level, only a binary expression inside a binary expression may lose its
      // parentheses.
      if (innerPrecedence < outerPrecedence || !(parent instanceof BinaryExpression) || !(inner instanceof BinaryExpression)) return false;
      // the same level: "($a - $b) + $c" keeps its meaning, "$a - ($b + $c)" does not
      BinaryExpression binary = (BinaryExpression)parent;
      PhpParenthesesPrecedenceAnalyzer.Associativity associativity = PhpParenthesesPrecedenceAnalyzer.getAssociativity(parent);
      boolean left = binary.getLeftOperand() == parenthesized;
      if (associativity == PhpParenthesesPrecedenceAnalyzer.Associativity.LEFT) {
        // The left side is always free; the right side only with the same operator in the bitwise
        // or logical group, e.g. "$a && ($b && $c)".
        return left || binary.getOperationType() == ((BinaryExpression)inner).getOperationType() && isCommutativeGroup(binary);
      }
      // Right-grouping operators may drop them only on the right, e.g. "$a ?? ($b ?? $c)";
      // non-associative ones never.
      return associativity == PhpParenthesesPrecedenceAnalyzer.Associativity.RIGHT && !left;
    }
    return false;
  }

  /** Operators of one level that may be regrouped freely on their left side ("&&", "||", bitwise ones). */
  private static boolean isCommutativeGroup(@NotNull BinaryExpression expression) {
    int precedence = PhpParenthesesPrecedenceAnalyzer.getPrecedence(expression);
    // In the analyzer's table, levels 29 to 35 are "||", "&&", "|", "^" and "&".
    return precedence >= 29 && precedence <= 35;
  }

  private static final class PhpRemoveUnnecessaryParenthesesQuickFix implements LocalQuickFix {
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.unnecessary.parentheses");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // The element may have been removed or replaced by an earlier change, hence the validity
      // check.
      if (element instanceof ParenthesizedExpression && element.isValid()) {
        PhpPsiElement inner = ((ParenthesizedExpression)element).extract();
        if (inner != null) element.replace(inner);
      }
    }
  }
}
