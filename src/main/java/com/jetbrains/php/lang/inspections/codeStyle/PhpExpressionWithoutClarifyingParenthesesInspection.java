/*
 * Reports expressions whose binary, unary, assignment or ternary operands appear without
 * parentheses, and offers a fix that adds them. One visitor class serves both jobs through its
 * mode. In FIND mode it only sets a flag when an unclear operand is seen, and in
 * WRAP_IN_PARENTHESES mode it replaces each such operand with a parenthesized copy. Each visit
 * method checks only the direct operands of the element it is given. The inspection runs a fresh
 * FIND visitor on each PHP expression and reports it when the flag is set. The quick fix runs one
 * shared wrapping visitor on the reported element.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpressionWithoutClarifyingParenthesesInspection extends PhpInspection {

  private static final LocalQuickFix FIX = new PhpAddClarifyingParenthesesQuickFix();

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpElement(final PhpPsiElement element) {
        if (element instanceof PhpExpression) {
          // A new instance is needed per element because the flag it sets is never reset.
          PhpExpressionWithoutClarifyingParenthesesVisitor visitor = new PhpExpressionWithoutClarifyingParenthesesVisitor(PhpExpressionWithoutClarifyingParenthesesVisitor.Mode.FIND);
          element.accept(visitor);
          if (visitor.myUnclearExpressionWithoutClerifyingParentheses) {
            holder.registerProblem(
              element,
              PhpBundle.message("inspection.message.expression.without.parentheses"),
              FIX);
          }
        }
      }
    };
  }

  static private final class PhpExpressionWithoutClarifyingParenthesesVisitor extends PhpElementVisitor {

    private final Mode myMode;

    enum Mode {FIND, WRAP_IN_PARENTHESES}

    private PhpExpressionWithoutClarifyingParenthesesVisitor(Mode mode) {
      myMode = mode;
    }

    /**
     * Written only in FIND mode by process; read by the inspection after accept returns.
     */
    private boolean myUnclearExpressionWithoutClerifyingParentheses = false;

    @Override
    public void visitPhpBinaryExpression(final BinaryExpression expression) {

      final PsiElement left = expression.getLeftOperand();
      final PsiElement right = expression.getRightOperand();
      final IElementType operationType = expression.getOperationType();


      // Operators classed as non-associative are skipped entirely. For the others, an operand is
      // unclear only when it is a binary expression with another operator: in "$a && $b || $c" the
      // left "&&" operand is flagged, while "$a + $b + $c" is not.
      if (PhpParenthesesPrecedenceAnalyzer.getAssociativity(expression) != PhpParenthesesPrecedenceAnalyzer.Associativity.NON_ASSOCIATIVE) {
        // operands that are binary expressions with a different operation are unclear without parentheses
        if (binaryExpressionWithDifferentOperation(left, operationType)) {
          process(left);
        }

        if (binaryExpressionWithDifferentOperation(right, operationType)) {
          process(right);
        }
      }
    }

    private static boolean binaryExpressionWithDifferentOperation(PsiElement element, IElementType operationType) {
      // Operators are compared by element-type identity; a null operand fails the instanceof test
      // and yields false.
      return element instanceof BinaryExpression && ((BinaryExpression)element).getOperationType() != operationType;
    }


    @Override
    public void visitPhpUnaryExpression(final UnaryExpression expression) {
      // As with binary expressions, a non-associative unary operator is not checked; otherwise its
      // single operand goes through the same non-triviality test.
      if (PhpParenthesesPrecedenceAnalyzer.getAssociativity(expression) != PhpParenthesesPrecedenceAnalyzer.Associativity.NON_ASSOCIATIVE) {
        final PsiElement operand = expression.getValue();
        process(operand);
      }
    }

    @Override
    public void visitPhpTernaryExpression(final TernaryExpression expression) {
      // All three parts are checked regardless of associativity. A missing part, such as the true
      // variant of "?:", is null and counts as trivial.
      process(expression.getCondition());
      process(expression.getTrueVariant());
      process(expression.getFalseVariant());
    }

    private void process(final PsiElement element) {
      if (isNonTrivialExpression(element)) {
        // Unclear operands produce no report in wrapping mode; the fix replaces them directly.
        if (myMode == Mode.WRAP_IN_PARENTHESES) wrapInParens(element);
        else myUnclearExpressionWithoutClerifyingParentheses = true;
      }
    }

    private static boolean isNonTrivialExpression(@Nullable PsiElement operand) {
      // A unary expression counts only if its own operand is non-trivial, checked recursively, so
      // "!$a" is trivial while a negated assignment is not. A parenthesized expression matches
      // none of these types, which keeps wrapped operands from being flagged again.
      return (operand instanceof BinaryExpression ||
        ((operand instanceof UnaryExpression) && isNonTrivialExpression(((UnaryExpression)operand).getValue())) ||
        operand instanceof AssignmentExpression ||
        operand instanceof TernaryExpression);
    }
  }

  private static class PhpAddClarifyingParenthesesQuickFix extends PhpQuickFixBase {
    /**
     * Shared by all fix invocations; in wrapping mode the visitor never writes its flag, so no
     * per-run state builds up.
     */
    private static final PhpExpressionWithoutClarifyingParenthesesVisitor ADD_CLARIFYING_PARENTHESES_VISITOR = new PhpExpressionWithoutClarifyingParenthesesVisitor(PhpExpressionWithoutClarifyingParenthesesVisitor.Mode.WRAP_IN_PARENTHESES);

    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("add.clarifying.parentheses");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      // The start element is the expression the inspection reported, so the visitor wraps only its
      // direct unclear operands.
      descriptor.getStartElement().accept(ADD_CLARIFYING_PARENTHESES_VISITOR);
    }
  }

  public static PsiElement wrapInParens(@Nullable final PsiElement element) {
    if (element != null) {
      // The operand's text is reparsed inside parentheses, for example "$a && $b" becomes "($a &&
      // $b)". The result of replace is returned, and a null input gives null.
      final ParenthesizedExpression parenthesizedExpression = PhpPsiElementFactory.createPhpPsiFromText(element.getProject(), ParenthesizedExpression.class, "(" + element.getText() + ")");
      return element.replace(parenthesizedExpression);
    }
    return null;
  }
}
