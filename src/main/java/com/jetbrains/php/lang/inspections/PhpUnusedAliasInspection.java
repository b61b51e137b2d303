/*
 * Reports PHP use statements that PhpCodeInsightUtil judges unused or unnecessary, and offers to
 * remove them. Each use element is checked on its own as the visitor reaches it.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpRemoveStatementQuickFix;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpUnusedAliasInspection extends PhpInspection {

  /**
   * One shared fix array is passed for both kinds of problem, so removing the use statement is the
   * only fix offered.
   */
  private static final LocalQuickFix[] FIXES = new LocalQuickFix[]{PhpRemoveStatementQuickFix.REMOVE_USE};

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpUse(PhpUse use) {
        // The unused check runs first, so a use that is both unused and unnecessary gets only the
        // unused message and is never reported twice.
        if (PhpCodeInsightUtil.isUnused(use)) {
          holder.registerProblem(use, PhpBundle.message("inspection.php.unused.alias.description2"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, FIXES);
        }
        else if (PhpCodeInsightUtil.isUnnecessary(use)) {
          holder.registerProblem(use, PhpBundle.message("inspection.php.unused.alias.description"),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL, FIXES);
        }
      }
    };
  }
}
