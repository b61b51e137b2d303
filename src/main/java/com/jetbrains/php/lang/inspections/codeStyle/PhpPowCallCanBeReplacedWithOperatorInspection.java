/*
 * Flags calls to the global pow function with exactly two arguments and rewrites them with the **
 * operator. The visitor checks only the function name and the argument count. The shared quick fix
 * repeats the count check and wraps any operand whose operator would bind differently next to **.
 * It then joins the two operand texts with ** and parses the result into a binary expression that
 * replaces the call.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPowCallCanBeReplacedWithOperatorInspection extends PhpInspection {


  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // The ** operator exists only from PHP 5.6, so lower language levels get no report.
    return PhpLanguageLevel.PHP560;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        if (!PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "pow")) {
          return;
        }
        // A call with one or three arguments has no two-operand ** form and is left alone.
        if (reference.getParameters().length != 2) {
          return;
        }
        holder.registerProblem(reference,
                               PhpBundle.message("inspection.php.pow.call.can.be.replace.with.pow.operator"),
                               PhpReplacePowCallWithOperatorQuickFix.INSTANCE);
      }
    };
  }

  /**
   * Returns the argument, wrapped in parentheses when its own operator binds looser than **; a
   * null argument stays null. Binary and ternary operands are wrapped: pow($a + 1, 2) must become
   * ($a + 1) ** 2, because $a + 1 ** 2 computes $a + 1. Bitwise not is wrapped too, since ~$a ** 2
   * would invert the power. Parenthesized expressions and string literals are returned unchanged.
   */
  @Nullable
  private static PsiElement parenthesizeIfNeeded(@Nullable PsiElement argument) {
    if (argument instanceof ParenthesizedExpression) {
      return argument;
    }
    if (argument instanceof StringLiteralExpression) {
      return argument;
    }
    if (argument instanceof UnaryExpression) {
      if (PhpPsiUtil.isOfType(((UnaryExpression)argument).getOperation(), PhpTokenTypes.opBIT_NOT)) {
        return PhpCodeEditUtil.parenthesize(argument);
      }
      // Other unary operators stay bare here: the caller wraps them when they form the base, while
      // as an exponent they keep their meaning, as in 2 ** -1.
      return argument;
    }
    if (argument instanceof TernaryExpression || argument instanceof BinaryExpression) {
      return PhpCodeEditUtil.parenthesize(argument);
    }
    return argument;
  }

  static class PhpReplacePowCallWithOperatorQuickFix extends PhpQuickFixBase {
    /**
     * The fix holds no state, so one instance serves every report.
     */
    static PhpReplacePowCallWithOperatorQuickFix INSTANCE = new PhpReplacePowCallWithOperatorQuickFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("replace.with.pow.operator");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      FunctionReference functionReference = ObjectUtils.tryCast(descriptor.getPsiElement(), FunctionReference.class);
      if (functionReference == null) {
        return;
      }
      // The element may have changed since it was reported, so the argument count is checked again
      // before any edit.
      if (functionReference.getParameters().length != 2) {
        return;
      }

      PsiElement firstArg = parenthesizeIfNeeded(functionReference.getParameter(0));
      // Any other leading unary operator is wrapped as well, since ** binds tighter than it: -2 ** 2
      // evaluates to -4 and (int)$a ** 2 casts the power, while pow(-2, 2) is 4, so it becomes (-2) ** 2.
      firstArg = firstArg instanceof UnaryExpression ? PhpCodeEditUtil.parenthesize(firstArg) : firstArg;
      PsiElement secondArg = parenthesizeIfNeeded(functionReference.getParameter(1));
      // A missing operand leaves nothing to build, so the call is kept as it is.
      if (firstArg == null || secondArg == null) {
        return;
      }

      // For pow($x - 1, 3), the text is ($x - 1) ** 3, and it is parsed back into a binary
      // expression.
      BinaryExpression newExpression = PhpPsiElementFactory.createPhpPsiFromText(project, BinaryExpression.class,
                                                                                 firstArg.getText() + " ** " + secondArg.getText());

      PhpCodeEditUtil.replace(functionReference, newExpression);
    }
  }
}
