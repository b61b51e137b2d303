/*
 * Flags binary expressions in which one operand leaves the other unchanged, such as x + 0, 0 + x,
 * x - 0, x * 1, x / 1 or x . '', and offers to replace the expression with the other operand.
 * isIdempotentOperand decides which literal counts for each operator and side. The visitor then
 * compares types so that dropping the literal does not change the result type.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.annotator.PhpReplaceWithElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpStrFunctionsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIdempotentOperationInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        // Parentheses are stripped so that x + (0) is caught like x + 0.
        PsiElement left = PhpPsiUtil.unparenthesize(expression.getLeftOperand());
        PsiElement right = PhpPsiUtil.unparenthesize(expression.getRightOperand());
        PsiElement operation = expression.getOperation();
        if (operation == null) return;

        IElementType opType = PsiUtilCore.getElementType(operation);
        // The left operand is tested first with right set to false. In 0 + 0 the left zero is
        // reported, and in 0 - x nothing is reported.
        PsiElement idempotentOperand = isIdempotentOperand(left, opType, false) ? left : isIdempotentOperand(right, opType, true) ? right : null;
        if (idempotentOperand == null) return;

        // The other operand's type is resolved globally. A missing operand becomes the empty type,
        // which matches no literal's type.
        PhpType oppositeOperandNativeType = idempotentOperand == left ? getType(right) : getType(left);
        // Because && binds tighter than ||, the test reads: (other is float or float|int and the
        // literal is int), or both types are equal. So $f * 1 with $f a float is reported. $i *
        // 1.0 with $i an int is not, since the literal's float type differs from int.
        PhpType idempotentOperandType = new PhpType().add(idempotentOperand);
        //an int operand keeps a float expression unchanged, while a float operand could turn an int expression into a float one
        if ((PhpType.FLOAT.equals(oppositeOperandNativeType) || PhpType.FLOAT_INT.equals(oppositeOperandNativeType))
            && idempotentOperandType.equals(PhpType.INT) || idempotentOperandType.equals(oppositeOperandNativeType)) {

          // The message shows the operator with the literal, such as "* 1". The fix replaces the
          // whole expression with the operand that remains.
          String operatorText = operation.getText() + " " + idempotentOperand.getText();
          holder.registerProblem(idempotentOperand,
                                 PhpBundle.message("inspection.message.expression.not.changed.after.applying", operatorText),
                                 new PhpReplaceWithElementQuickFix(expression, idempotentOperand == left ? right : left,
                                                                   PhpBundle.message("annotator.fix.remove", idempotentOperand.getText())));
        }
      }
    };
  }

  /**
   * Subtraction and division count only with the literal on the right, because 0 - x and 1 / x
   * change x.
   */
  private static boolean isIdempotentOperand(PsiElement element, IElementType type, boolean right) {
    if ((type == PhpTokenTypes.opPLUS || right && type == PhpTokenTypes.opMINUS)) {
      return PhpStrFunctionsInspection.isNumber(element, "0");
    }
    // This reads opMUL || (opDIV && right), so 1 * x and x * 1 qualify but 1 / x does not. Both 1
    // and 1.0 are accepted.
    if (type == PhpTokenTypes.opMUL || type == PhpTokenTypes.opDIV && right) {
      return PhpStrFunctionsInspection.isNumber(element, "1") || PhpStrFunctionsInspection.isNumber(element, "1.0");
    }
    if (type == PhpTokenTypes.opCONCAT) {
      // Concatenation with an empty string literal qualifies on either side.
      return PhpConcatenationWithEmptyStringCanBeInlinedInspection.isEmptyStringLiteral(element);
    }
    return false;
  }

  /**
   * A null element yields PhpType.EMPTY instead of failing.
   */
  private static PhpType getType(@Nullable PsiElement element) {
    return element == null ? PhpType.EMPTY : new PhpType().add(element).global(element.getProject());
  }
}
