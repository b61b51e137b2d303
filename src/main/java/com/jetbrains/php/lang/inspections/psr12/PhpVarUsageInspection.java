/*
 * Reports properties declared with the var keyword and offers to replace their modifiers with
 * public. The visitor looks for a var token among the direct child nodes of each modifier list.
 * The quick fix swaps the whole list for one created from PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC.
 * One static fix instance serves every visitor, since the fix keeps no state.
 */
package com.jetbrains.php.lang.inspections.psr12;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpVarUsageInspection extends PhpInspection implements CleanupLocalInspectionTool {
  /**
   * Shared by every visitor built by every inspection instance, which works only because the fix
   * has no fields apart from its singleton.
   */
  private static final PhpFixVarQuickFix QUICK_FIX = PhpFixVarQuickFix.createInstance();

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpModifierList(PhpModifierList modifierList) {
        // getChildren checks only the list node's direct children for a var token, so any list
        // containing var is reported once.
        if (!ArrayUtil.isEmpty(
          modifierList.getNode().getChildren(TokenSet.create(PhpTokenTypes.kwVAR)))) {
          holder.registerProblem(modifierList, PhpBundle.message("inspection.message.psr.usage.var"),
                                 QUICK_FIX);
        }
      }
    };
  }

  private static final class PhpFixVarQuickFix implements LocalQuickFix {
    /**
     * The single instance that createInstance hands out.
     */
    private static final PhpFixVarQuickFix INSTANCE = new PhpFixVarQuickFix();

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("psr.12.replace.var.with.public");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PhpModifierList element = (PhpModifierList)descriptor.getPsiElement();
      // A descriptor whose element is no longer available yields null, and then nothing is
      // changed.
      if (element != null) {
        // The entire modifier list, not just the var token, is replaced by a list created from
        // PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC.
        element.replace(PhpPsiElementFactory.createModifierList(project, PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC));
      }
    }

    /**
     * Returns the same singleton on every call.
     */
    private static PhpFixVarQuickFix createInstance() {
      return INSTANCE;
    }
  }
}
