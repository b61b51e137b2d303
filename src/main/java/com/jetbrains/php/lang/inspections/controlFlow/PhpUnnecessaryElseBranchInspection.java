/*
 * Flags the else of an if that has an else but no elseif branches, when PhpInvertIfIntention
 * reports that the if body always returns. The check needs a block from
 * PhpInvertIfIntention.getBlock and gives up without one. The quick fix reaches the Else element
 * through the parent of the flagged element and unwraps it with PhpElseUnwrapper.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.intentions.PhpInvertIfIntention;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.unwrap.PhpElseUnwrapper;

import org.jetbrains.annotations.NotNull;

/**
 * If an IF statement without ELSEIF branches always returns from its block, flag the "else" branch as unnecessary.
 */
public class PhpUnnecessaryElseBranchInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(If ifStatement) {
        Else elseBranch = ifStatement.getElseBranch();
        // Ifs with any elseif are left alone, as are ifs with no else at all.
        if (elseBranch == null || ifStatement.getElseIfBranches().length != 0) {
          return;
        }

        PhpInvertIfIntention.PhpBlock block = PhpInvertIfIntention.getBlock(ifStatement);
        // The check ends when there is no enclosing block or when alwaysReturned rejects the if.
        if (block == null || !PhpInvertIfIntention.alwaysReturned(ifStatement, block.getBlock(), true)) {
          return;
        }
        // The problem sits on the else's first child, and applyFix relies on this because it takes
        // that element's parent as the Else.
        holder.registerProblem(elseBranch.getFirstChild(),
                               PhpBundle.message("inspection.message.unnecessary.else"),
                               PhpUnwrapElseQuickFix.INSTANCE);
      }
    };
  }

  private static class PhpUnwrapElseQuickFix implements LocalQuickFix {
    /**
     * A single shared instance is used, since the fix keeps no state.
     */
    static final LocalQuickFix INSTANCE = new PhpUnwrapElseQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.unwrap.else");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      Else anElse = (Else)descriptor.getStartElement().getParent();
      new PhpElseUnwrapper().unwrap(anElse);
    }
  }
}
