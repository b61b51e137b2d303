/*
 * Flags break and continue statements whose argument evaluates to level 1, the level PHP uses when
 * no argument is given, and offers to delete the argument. Both statement kinds go through one
 * shared check on StatementWithArgument.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.navigation.PhpGotoBreakContinueHandler;

import org.jetbrains.annotations.NotNull;

public class PhpRedundantDefaultBreakContinueArgumentInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpBreak(PhpBreak breakStatement) {
        doCheck(breakStatement);
      }

      @Override
      public void visitPhpContinue(PhpContinue continueStatement) {
        doCheck(continueStatement);
      }

      private void doCheck(StatementWithArgument statement) {
        PsiElement argument = statement.getArgument();
        // The level comes from PhpGotoBreakContinueHandler. For break 1; it yields 1, so the 1 is
        // greyed out like an unused symbol and can be deleted. A statement without an argument is
        // never flagged.
        if (argument != null && PhpGotoBreakContinueHandler.Companion.getArgument(statement) == 1) {
          holder.registerProblem(argument, PhpBundle.message("inspection.message.redundant.expression"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, new PhpDeleteElementQuickFix(argument));
        }
      }
    };
  }
}
