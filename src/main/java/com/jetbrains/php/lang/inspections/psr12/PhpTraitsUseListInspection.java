/*
 * Reports trait use statements that import more than one trait, and offers to split them into one
 * use statement per trait. The visitor checks that the list is a trait import and counts its
 * declarations. The fix delegates the rewrite to the split helper of the group-use intention.
 */
package com.jetbrains.php.lang.inspections.psr12;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.intentions.groupUse.PhpSplitSelectedGroupUseStatementIntention;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpTraitsUseListInspection extends PhpInspection implements CleanupLocalInspectionTool {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    // Created once per buildVisitor call and shared by all problems that visitor registers; the
    // fix keeps no state of its own.
    final SplitTraitUseList QUICK_FIX = SplitTraitUseList.createInstance();
    return new PhpElementVisitor() {
      @Override
      public void visitPhpUseList(PhpUseList useList) {
        // Example: use A, B; has two declarations and is reported, while use A; is not. Lists that
        // are not trait imports are ignored whatever their size.
        if (useList.isTraitImport() && useList.getDeclarations().length > 1) {
          holder.registerProblem(useList, PhpBundle.message("inspection.message.psr.traits.must.be.included.one.per.line"),
                                 QUICK_FIX);
        }
      }
    };
  }

  private static final class SplitTraitUseList implements LocalQuickFix {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("psr.12.split.to.several.use.statements");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The cast holds because problems are registered only on PhpUseList elements; splitUseList
      // performs the rewrite into separate statements.
      PhpSplitSelectedGroupUseStatementIntention.splitUseList(project, (PhpUseList)descriptor.getPsiElement());
    }

    /**
     * Returns a new instance on each call.
     */
    private static SplitTraitUseList createInstance() {
      return new SplitTraitUseList();
    }
  }
}
