package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reports divisions and modulo operations ("/", "%", "/=", "%=") whose divisor is the literal zero. */
public class PhpDivisionByZeroInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        // Only a literal zero divisor is caught; variables and expressions are never evaluated.
        if ((expression.getOperationType() == PhpTokenTypes.opDIV || expression.getOperationType() == PhpTokenTypes.opREM) &&
            isZero(expression.getRightOperand())) {
          holder.registerProblem(expression, PhpBundle.message("inspection.message.division.by.zero"), ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
      }

      @Override
      public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
        // Same check for "/=" and "%=", where the divisor is the assigned value.
        if ((expression.getOperationType() == PhpTokenTypes.opDIV_ASGN || expression.getOperationType() == PhpTokenTypes.opREM_ASGN) &&
            isZero(expression.getValue())) {
          holder.registerProblem(expression, PhpBundle.message("inspection.message.division.by.zero"), ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
      }
    };
  }

  /** Whether the element is a zero number literal ("0", "0.0", "0x0"...), possibly in parentheses. */
  public static boolean isZero(@Nullable PsiElement element) {
    while (element instanceof ParenthesizedExpression) element = ((ParenthesizedExpression)element).getArgument();
    if (element == null || PsiUtilCore.getElementType(element) != PhpElementTypes.NUMBER) return false;
    // Underscore digit separators are dropped ("1_000"), and lowercasing lets "0X0" and "0E0"
    // match.
    String text = element.getText().replace("_", "").toLowerCase();
    try {
      // The hex digits are parsed after the prefix: "0x00" gives 0.
      if (text.startsWith("0x")) return Long.parseLong(text.substring(2), 16) == 0;
      if (text.startsWith("0b")) return Long.parseLong(text.substring(2), 2) == 0;
      // Decimal, float and exponent forms: "0.0" and "0e5" are zero. An all-zero octal such as
      // "000" also parses as 0.
      return Double.parseDouble(text) == 0;
    }
    catch (NumberFormatException e) {
      // Unparseable text, such as a hex literal too long for a long, is not reported.
      return false;
    }
  }
}
