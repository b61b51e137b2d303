/*
 * Routes each expression used as a boolean into doCheck after unwrapping its parentheses. These
 * are the conditions of if, elseif, ternary, while and do-while, both operands of logical binary
 * operators, and the operand of ! or a (bool) cast. Subclasses implement doCheck.
 * isInBooleanUsageContext runs the visitor in reverse, visiting an element's nearest
 * non-parenthesis ancestor to learn whether that ancestor treats the element as a boolean.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpBooleanUsageVisitor extends PhpElementVisitor {
  @Override
  public void visitPhpIf(If anIf) {
    check(anIf.getCondition());
  }

  @Override
  public void visitPhpElseIf(ElseIf anIf) {
    check(anIf.getCondition());
  }

  @Override
  public void visitPhpTernaryExpression(TernaryExpression expression) {
    check(expression.getCondition());
  }

  @Override
  public void visitPhpDoWhile(DoWhile doWhile) {
    check(doWhile.getCondition());
  }

  @Override
  public void visitPhpWhile(While aWhile) {
    check(aWhile.getCondition());
  }

  @Override
  public void visitPhpBinaryExpression(BinaryExpression binaryExpression) {
    // Arithmetic or comparison operators are ignored; only logical ones make their operands
    // boolean.
    if (PhpTokenTypes.tsLOGICAL_OPS.contains(binaryExpression.getOperationType())) {
      check(binaryExpression.getLeftOperand());
      check(binaryExpression.getRightOperand());
    }
  }

  @Override
  public void visitPhpUnaryExpression(UnaryExpression expr) {
    PsiElement op = expr.getOperation();
    // Other unary operators, such as negation or increments, do not count as boolean usage.
    if (PhpPsiUtil.isOfType(op, PhpTokenTypes.opNOT) || PhpPsiUtil.isOfType(op, PhpTokenTypes.opBOOLEAN_CAST)) {
      check(expr.getValue());
    }
  }

  /**
   * Unwraps nested parentheses recursively, so (($x)) reaches doCheck as $x. A null condition from
   * incomplete code is ignored.
   */
  private void check(@Nullable PsiElement expr) {
    if (expr instanceof ParenthesizedExpression) {
      check(((ParenthesizedExpression)expr).getArgument());
    }
    else if (expr == null) {
    }
    else {
      doCheck(expr);
    }
  }

  /**
   * Receives a non-null expression with its parentheses already removed.
   */
  protected abstract void doCheck(@NotNull PsiElement expr);

  public static boolean isInBooleanUsageContext(@Nullable final PsiElement el) {
    if (el == null) {
      return false;
    }
    Ref<Boolean> res = new Ref<>(false);
    PhpBooleanUsageVisitor visitor = new PhpBooleanUsageVisitor() {
      @Override
      protected void doCheck(@NotNull PsiElement e) {
        // Compared by identity, so only this exact PSI element counts.
        if (e == el) {
          res.set(true);
        }
      }
    };
    //noinspection ConstantConditions
    PsiElement expr = el.getParent();
    // check strips parentheses before doCheck, so visiting from the first non-parenthesis ancestor
    // lets the identity test match. For $x in if (($x)), the walk climbs to the If, whose
    // condition unwraps to $x.
    while (expr instanceof ParenthesizedExpression) {
      expr = expr.getParent();
    }
    expr.accept(visitor);
    return res.get();
  }
}
