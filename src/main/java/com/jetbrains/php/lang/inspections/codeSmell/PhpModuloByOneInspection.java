/*
 * Reports PHP `%` expressions whose result is fixed by a literal operand, and offers to replace
 * each one with that constant. The visitor handles only remainder operations: a right operand of 1
 * or a left operand of 0 yields "0", while a left operand of 1 with an integer divisor of
 * magnitude two or more yields "1". Operands are unparenthesized before testing, and each literal
 * is accepted both as written and with ".0" appended. The problem covers the whole binary
 * expression, and the quick fix replaces that expression with the chosen constant text.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpStrFunctionsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpModuloByOneInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        if (expression.getOperationType() == PhpTokenTypes.opREM) {
          PsiElement leftOperand = expression.getLeftOperand();
          PsiElement rightOperand = expression.getRightOperand();

          // The "0" case is tested first, so overlaps resolve to 0: `1 % 1` matches the
          // right-operand rule and is reported as 0, not 1.
          if (isNumber(rightOperand, "1") || isNumber(leftOperand, "0")) {
            registerProblem(expression, "0");
          }
          else if (isNumber(leftOperand, "1") && isIntegerBeyondOne(rightOperand)) {
            registerProblem(expression, "1");
          }
        }
      }

      // The same value drives both the message and the fix, so the text shown and the replacement
      // always agree.
      private void registerProblem(BinaryExpression expression, String value) {
        holder.registerProblem(expression,
                               PhpBundle.message("inspection.message.expression.always.choice", value),
                               new LocalQuickFix[]{new PhpReplaceWithNumberQuickFix(expression, value)});
      }
    };
  }

  /**
   * The operand's source text must parse as a Java long, so "7" and "-7" pass, while "1", "0",
   * "1.5", hex text or any number too large for a long give false.
   */
  private static boolean isIntegerBeyondOne(PsiElement element) {
    element = PhpPsiUtil.unparenthesize(element);
    if (element == null) return false;
    try {
      long value = Long.parseLong(element.getText());
      return value >= 2 || value <= -2;
    }
    catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * The ".0" variant lets a float literal such as `$x % 1.0` count the same as `$x % 1`.
   */
  private static boolean isNumber(PsiElement element, String number) {
    element = PhpPsiUtil.unparenthesize(element);
    return PhpStrFunctionsInspection.isNumber(element, number) ||
           PhpStrFunctionsInspection.isNumber(element, number + ".0");
  }

  /**
   * The fix is bound to the reported binary expression, which becomes the start element when the
   * fix runs.
   */
  private static class PhpReplaceWithNumberQuickFix extends LocalQuickFixOnPsiElement {
    private final String myValue;

    private PhpReplaceWithNumberQuickFix(BinaryExpression expression, String value) {
      super(expression);
      myValue = value;
    }

    @Override
    public @NotNull String getText() {
      return PhpBundle.message("intention.family.name.replace.with.zero", myValue);
    }

    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The whole `%` expression is swapped for a fresh PHP expression parsed from the stored
      // constant text.
      startElement.replace(PhpPsiElementFactory.createPhpPsiFromText(project, PhpExpression.class, myValue));
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.compile.time.result");
    }
  }
}
