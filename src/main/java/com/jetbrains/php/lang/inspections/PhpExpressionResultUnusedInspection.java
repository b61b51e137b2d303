package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddThrowBeforeExceptionQuickFix;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports expression statements whose value is thrown away and that do nothing else: a variable, a literal, a
 * constant, a field read, a comparison or arithmetic on such operands ("$a == $b;"), or an exception made with
 * "new" but not thrown (fixed by adding "throw").
 */
public class PhpExpressionResultUnusedInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpStatement(Statement statement) {
        PhpPsiElement expression = statement.getFirstPsiChild();
        // Only an expression that forms a whole statement is judged; an expression inside a larger
        // one is left alone.
        if (expression == null || !isInsideSingleStatement(expression)) return;
        // A "new" that is not throwable is never reported, because its constructor may have
        // effects.
        if (expression instanceof NewExpression) {
          if (isThrowable((NewExpression)expression)) {
            holder.registerProblem(expression, PhpBundle.message("inspection.message.expression.result.unused"),
                                   ProblemHighlightType.GENERIC_ERROR_OR_WARNING, PhpAddThrowBeforeExceptionQuickFix.INSTANCE);
          }
          return;
        }
        if (hasNoEffect(expression)) {
          holder.registerProblem(expression, PhpBundle.message("inspection.message.expression.result.unused"),
                                 ProblemHighlightType.GENERIC_ERROR_OR_WARNING, LocalQuickFix.EMPTY_ARRAY);
        }
      }
    };
  }

  private static boolean isThrowable(@NotNull NewExpression expression) {
    // Classes are judged by name only, case-insensitively: any type of the expression ending in
    // "exception" or "error", such as "\MyException", counts.
    PhpType type = expression.getGlobalType();
    for (String fqn : type.getTypes()) {
      String lower = fqn.toLowerCase();
      if (lower.endsWith("exception") || lower.endsWith("error") || lower.equals("\\throwable")) return true;
    }
    return false;
  }

  private static boolean hasNoEffect(@Nullable PsiElement expression) {
    if (expression instanceof Variable || expression instanceof StringLiteralExpression || expression instanceof ConstantReference ||
        expression instanceof ClassConstantReference || expression instanceof FieldReference) {
      return true;
    }
    if (expression instanceof BinaryExpression) {
      BinaryExpression binary = (BinaryExpression)expression;
      // A binary expression has no effect only when both operands have none, recursively. "$a +
      // $b;" is reported; a binary with a call on one side is not.
      return hasNoEffect(binary.getLeftOperand()) && hasNoEffect(binary.getRightOperand());
    }
    // Number literals are recognised by the name of their element type.
    return expression instanceof PhpExpression && "Number".equals(String.valueOf(expression.getNode().getElementType()));
  }

  /** Whether the expression is the whole of an expression statement ("expr;"). */
  public static boolean isInsideSingleStatement(@Nullable PsiElement expression) {
    if (expression == null) return false;
    PsiElement parent = expression.getParent();
    // The statement must end with an explicit ";" after the expression, so a statement without one
    // is not reported.
    return parent instanceof Statement && ((Statement)parent).getFirstPsiChild() == expression &&
           expression.getNextSibling() != null && parent.getLastChild() != expression &&
           ";".equals(parent.getLastChild().getText());
  }
}
