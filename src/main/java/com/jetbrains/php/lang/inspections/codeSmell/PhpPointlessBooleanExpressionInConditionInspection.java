/*
 * Flags conditions of if, elseif and ternary expressions that compare a value with a true or false
 * literal using == or !=, and offers to replace the comparison with the value itself or its
 * negation. The visitor hands each condition to checkCondition. That method strips parentheses,
 * descends into both operands of logical operators, and registers a problem on the comparison it
 * finds. The quick fix works out its replacement text when the problem is registered, and applying
 * it swaps the flagged element for an expression parsed from that text.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpParenthesesPrecedenceAnalyzer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPointlessBooleanExpressionInConditionInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Each callback passes the raw condition, which may be null in incomplete code; checkCondition
    // returns early in that case.
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(If ifStatement) {
        checkCondition(holder, ifStatement.getArgument());
      }

      @Override
      public void visitPhpElseIf(ElseIf elseIfStatement) {
        checkCondition(holder, elseIfStatement.getArgument());
      }

      @Override
      public void visitPhpTernaryExpression(TernaryExpression expression) {
        checkCondition(holder, expression.getCondition());
      }
    };
  }

  /**
   * Recursive: for an operator in tsLOGICAL_OPS it re-enters itself on each operand, so in $a &&
   * $b == true only the right operand is flagged, and the problem is attached to that operand
   * rather than to the whole condition.
   */
  private static void checkCondition(@NotNull ProblemsHolder holder, @Nullable PsiElement condition) {
    if (condition == null) {
      return;
    }

    // Unwrapping lets ($a == true) be examined, while the problem below is still registered on the
    // original, parenthesized element.
    PsiElement expression = PhpPsiUtil.unparenthesize(condition);

    BinaryExpression binaryExpression = ObjectUtils.tryCast(expression, BinaryExpression.class);
    if (binaryExpression == null) {
      return;
    }

    IElementType operation = binaryExpression.getOperationType();
    PsiElement leftOperand = binaryExpression.getLeftOperand();
    PsiElement rightOperand = binaryExpression.getRightOperand();

    boolean leftIsConstant;
    // A comparison qualifies only when both operands exist and at least one is a true or false
    // literal; leftIsConstant records which side holds the literal, and it prefers the left side
    // when both do.
    if (operation == PhpTokenTypes.opEQUAL || operation == PhpTokenTypes.opNOT_EQUAL) {
      if (leftOperand == null || rightOperand == null) {
        return;
      }
      leftIsConstant = PhpLangUtil.isTrue(leftOperand) || PhpLangUtil.isFalse(leftOperand);
      if (!(leftIsConstant || PhpLangUtil.isTrue(rightOperand) || PhpLangUtil.isFalse(rightOperand))) {
        return;
      }
    }
    else if (PhpTokenTypes.tsLOGICAL_OPS.contains(operation)) {
      checkCondition(holder, leftOperand);
      checkCondition(holder, rightOperand);
      return;
    }
    else {
      return;
    }

    // Equivalent operands, as in true == true, are skipped; for differing literals such as true ==
    // false the left counts as the constant, so the right side is kept and the fix offers false.
    if (PhpPsiUtil.areElementsEquivalent(leftOperand, rightOperand)) {
      return;
    }

    // The quick fix keeps the non-constant side; it is negated when exactly one of these holds:
    // the operator is != or the constant is false. Example: $a == false and $a != true both become
    // !$a, while $a != false becomes $a; a compound operand is wrapped, so $a + $b == false becomes !($a + $b).
    boolean negate = (operation == PhpTokenTypes.opNOT_EQUAL) ^
                     (PhpLangUtil.isFalse(leftIsConstant ? leftOperand : rightOperand));

    holder.registerProblem(condition,
                           PhpBundle.message("inspection.message.pointless.boolean.expression"),
                           new PhpSimplifyPointlessBooleanExpression(leftIsConstant ? rightOperand : leftOperand, negate));
  }

  private static class PhpSimplifyPointlessBooleanExpression implements LocalQuickFix {
    private final String myText;

    private PhpSimplifyPointlessBooleanExpression(PsiElement element, boolean negate) {
      // The operand text is copied behind "!", in parentheses unless it binds tighter than "!", so the
      // replacement text is built once when the problem is registered.
      boolean bindsTighter = PhpParenthesesPrecedenceAnalyzer.getPrecedence(element) >
                             PhpParenthesesPrecedenceAnalyzer.getUnaryOperationPrecedence(PhpTokenTypes.opNOT);
      myText = !negate ? element.getText() : bindsTighter ? "!" + element.getText() : "!(" + element.getText() + ")";
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.simplify.expression");
    }

    @Override
    public @NotNull String getName() {
      return PhpBundle.message("php.replace.with", myText);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the condition given to registerProblem, so the whole comparison,
      // including any parentheses around it, is replaced by the freshly parsed expression.
      PsiElement element = descriptor.getStartElement();
      element.replace(PhpPsiElementFactory.createPhpPsiFromText(project, PhpExpression.class, myText));
    }
  }
}
