/*
 * Reports === and !== comparisons whose operand types cannot overlap, so the result is fixed. Each
 * operand's type is built locally, then resolved globally. The check stops when either type is
 * empty or ambiguous. The types are incompatible only when they do not intersect and
 * mayBeConvertableType fails in both directions. Operands that PhpCastIsUnnecessaryInspection
 * treats as parameters without a real type are not reported. The fixes either replace the
 * comparison with its constant result or loosen it to == or !=.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeSmell.PhpInstanceofIsAlwaysTrueInspection;
import com.jetbrains.php.lang.inspections.type.PhpCastIsUnnecessaryInspection;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantEvaluator;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpStrictComparisonWithOperandsOfDifferentTypesInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        IElementType operation = expression.getOperationType();

        // Loose comparisons convert between types, so only the strict operators can be judged this
        // way.
        if (!(operation == PhpTokenTypes.opIDENTICAL || operation == PhpTokenTypes.opNOT_IDENTICAL)) {
          return;
        }

        final PsiElement leftOperand = expression.getLeftOperand();
        // An empty local type means nothing is known about the operand, so no judgement is
        // possible.
        PhpType t1 = new PhpType().add(leftOperand);
        if (t1.isEmpty()) {
          return;
        }

        final PsiElement rightOperand = expression.getRightOperand();
        PhpType t2 = new PhpType().add(rightOperand);
        if (t2.isEmpty()) {
          return;
        }

        // Global resolution runs only after both local types are non-empty; an ambiguous resolved
        // type makes the check stop without a report.
        t1 = t1.global(holder.getProject());
        if (t1.isAmbiguous()) {
          return;
        }

        t2 = t2.global(holder.getProject());
        if (t2.isAmbiguous()) {
          return;
        }

        // Convertibility is tested both ways because isConvertibleFrom is one-directional, e.g. a
        // parent class accepts a subclass but not the reverse.
        if (!PhpType.intersects(t1, t2) && !mayBeConvertableType(t1, t2, holder.getProject()) &&
            !mayBeConvertableType(t2, t1, holder.getProject())) {
          if (PhpCastIsUnnecessaryInspection.parameterWithoutRealType(leftOperand) ||
              PhpCastIsUnnecessaryInspection.parameterWithoutRealType(rightOperand)) {
            return;
          }
          // The problem sits on the operator token, which the operator-replacing fix relies on as
          // its start element.
          PsiElement psiElement = expression.getOperation();
          if (psiElement != null) {
            holder.registerProblem(psiElement, PhpBundle.message("inspection.message.operands.have.incompatible.types"),
                                   getFixes(expression, operation == PhpTokenTypes.opIDENTICAL));
          }
        }
      }
    };
  }

  /**
   * Compares every pair of types and returns true on the first match. A non-extendable primitive
   * type other than null must intersect directly. Any other type asks isConvertibleFrom through
   * the index. For f = int|Foo and s = string, int and string do not intersect, so Foo against
   * string decides.
   */
  public static boolean mayBeConvertableType(PhpType f, PhpType s, Project project) {
    PhpIndex phpIndex = PhpIndex.getInstance(project);

    for (String type1 : f.getTypes()) {
      for (String type2 : s.getTypes()) {
        if (isPrimitiveType(type1)) {
          if (PhpType.intersects(new PhpType().add(type1), new PhpType().add(type2))) {
            return true;
          }
        } else {
          if (new PhpType().add(type1).isConvertibleFrom(new PhpType().add(type2), phpIndex)) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Null is kept out of the primitive branch, so it is judged through isConvertibleFrom instead.
   */
  private static boolean isPrimitiveType(String type) {
    return !PhpType.isNull(type) && PhpType.isNotExtendablePrimitiveType(type);
  }

  private static class PhpReplaceWithOperationQuickFix implements LocalQuickFix {
    /**
     * Two shared instances are enough because the fix keeps no state beyond the operator text.
     */
    private static final LocalQuickFix REPLACE_WITH_EQUALS = new PhpReplaceWithOperationQuickFix("==");
    private static final LocalQuickFix REPLACE_WITH_NOT_EQUALS = new PhpReplaceWithOperationQuickFix("!=");

    private final String myOperationText;

    private PhpReplaceWithOperationQuickFix(String operationText) {
      myOperationText = operationText;
    }

    @Override
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with", myOperationText);
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      // A throwaway expression such as 1 == 2 is parsed only to obtain a real operator token; if
      // that token is missing the fix does nothing.
      final BinaryExpression newExpr =
        PhpPsiElementFactory.createPhpPsiFromText(project, BinaryExpression.class, "1 " + myOperationText + " 2");

      final PsiElement operation = newExpr.getOperation();
      if (operation == null) {
        return;
      }

      // The start element is the operator registered by the visitor, so only the operator is
      // swapped and both operands stay.
      descriptor.getStartElement()
                .replace(operation);
    }
  }

  /**
   * With incompatible types === is always false and !== always true, so the first fix replaces the
   * comparison with that constant; the second keeps it but loosens it.
   */
  private static LocalQuickFix[] getFixes(BinaryExpression expression, boolean identical) {
    if (identical) {
      return new LocalQuickFix[]{ PhpInstanceofIsAlwaysTrueInspection.getFixInternal(PhpExpressionAlwaysConstantEvaluator.ConstantValue.FALSE, expression),
                                  PhpReplaceWithOperationQuickFix.REPLACE_WITH_EQUALS };
    }
    return new LocalQuickFix[]{ PhpInstanceofIsAlwaysTrueInspection.getFixInternal(PhpExpressionAlwaysConstantEvaluator.ConstantValue.TRUE, expression),
                                PhpReplaceWithOperationQuickFix.REPLACE_WITH_NOT_EQUALS };
  }
}
