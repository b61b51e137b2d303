/*
 * Flags goto statements whose label name resolves to no target, highlighting the label name and
 * offering no quick fix.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpUndefinedGotoLabelInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpGoto(PhpGoto element) {
        final ASTNode node = element.getNameNode();
        final PsiElement psi = node == null ? null : node.getPsi();
        // A goto without a name node is skipped because there is no element to highlight.
        if (psi == null) return;

        // Any resolve result counts as defined, so only a label with zero matches is reported.
        if (element.multiResolve(false).length == 0) {
          holder.registerProblem(psi, PhpBundle.message("inspection.message.undefined.goto.label.ref"), new LocalQuickFix[0]);
        }
      }
    };
  }
}
