package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports "$s = '' . $x" and "$s = $x . ''": the empty string adds nothing, the other operand can stand alone
 * (it is converted to a string where it is used as one).
 */
public class PhpConcatenationWithEmptyStringCanBeInlinedInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        // Only a concatenation directly under an assignment; one passed as an argument or nested
        // in a longer concatenation is left alone.
        if (expression.getOperationType() != PhpTokenTypes.opCONCAT || !(expression.getParent() instanceof AssignmentExpression)) return;
        if (isEmptyStringLiteral(expression.getLeftOperand()) || isEmptyStringLiteral(expression.getRightOperand())) {
          holder.registerProblem(expression, PhpBundle.message("inspection.message.concatenation.with.empty.string"),
                                 ProblemHighlightType.WEAK_WARNING, new PhpInlineEmptyStringConcatenationQuickFix());
        }
      }
    };
  }

  /** Whether the element is the literal "" or ''. */
  public static boolean isEmptyStringLiteral(@Nullable PsiElement element) {
    // An empty heredoc is not counted as an empty literal.
    return element instanceof StringLiteralExpression && ((StringLiteralExpression)element).getContents().isEmpty() &&
           !((StringLiteralExpression)element).isHeredoc();
  }

  private static final class PhpInlineEmptyStringConcatenationQuickFix implements LocalQuickFix {
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.concatenation.with.empty.string");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      if (!(descriptor.getPsiElement() instanceof BinaryExpression)) return;
      BinaryExpression expression = (BinaryExpression)descriptor.getPsiElement();
      // "'' . $x" and "$x . ''" both keep "$x"; when both sides are empty, the left is tested
      // first and the right '' is kept.
      PsiElement other = isEmptyStringLiteral(expression.getLeftOperand()) ? expression.getRightOperand() : expression.getLeftOperand();
      // An operand can be missing in incomplete code, and then nothing is replaced.
      if (other != null) expression.replace(other);
    }
  }
}
