/*
 * Flags PHP assignments whose two sides are the same, such as `$a = $a` or `$a = ($a)`, and offers
 * a quick fix that deletes them. The visitor strips parentheses from both sides and then tries two
 * tests: first a name match between two plain variables, then PSI structural equivalence for any
 * other pair of expressions. A match is reported on the whole assignment expression, using the
 * message from getErrorOnTheFly.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpSillyAssignmentInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpAssignmentExpression(@NotNull AssignmentExpression assignmentExpression) {
        // Both sides are unparenthesized so that `$a = ($a)` and `($a) = $a` match the same way
        // `$a = $a` does.
        final PsiElement variable = PhpPsiUtil.unparenthesize(assignmentExpression.getVariable());
        final PsiElement value = PhpPsiUtil.unparenthesize(assignmentExpression.getValue());
        // The name test covers two Variables compared with PHP variable-name rules. The
        // equivalence test catches other forms, such as `$o->p = $o->p`, and needs both sides to
        // be non-null.
        if ((variable instanceof Variable && value instanceof Variable
             && PhpLangUtil.equalsVariableNames(((Variable) variable).getNameCS(), ((Variable) value).getNameCS()))
            || (variable != null && value != null && PsiEquivalenceUtil.areElementsEquivalent(variable, value))) {
          // The delete fix targets the assignment's parent element, not the expression itself, so
          // it removes the enclosing element whole.
          holder.registerProblem(assignmentExpression, getErrorOnTheFly(), new LocalQuickFix[]{new PhpDeleteElementQuickFix(assignmentExpression.getParent(),
                                                                                                        PhpBundle.message(
                                                                                                          "delete.assignment"))});
        }
      }
    };
  }


  /**
   * The message text is read from PhpBundle each time this is called.
   */
  @InspectionMessage
  public static String getErrorOnTheFly() {
    return PhpBundle.message("inspection.silly.assignment.problem");
  }
}
