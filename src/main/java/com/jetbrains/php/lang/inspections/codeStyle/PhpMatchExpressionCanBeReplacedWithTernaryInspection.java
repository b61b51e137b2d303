/*
 * Flags a match expression with exactly one regular arm holding a single condition plus a default
 * arm, and offers a fix that turns it into a ternary. The fix re-derives the same pieces from the
 * tree, aborting on any missing part. It then builds the text
 * argument===condition?trueBody:falseBody and swaps it in for the match. Using === keeps match's
 * strict identity comparison.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMatchExpressionCanBeReplacedWithTernaryInspection extends PhpInspection {

  /**
   * A single shared instance is used for every problem; the fix holds no state.
   */
  private static final LocalQuickFix REPLACE_WITH_TERNARY = new PhpReplaceMatchWithTernary();

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
        // getOnlyItem returns null unless there is exactly one arm, so matches with zero or
        // several regular arms are not flagged.
        PhpMatchArm matchArm = ContainerUtil.getOnlyItem(matchExpression.getMatchArms());

        if (matchArm != null &&
            matchArm.getConditions().size() == 1 &&
            matchExpression.getDefaultMatchArm() != null) {
          holder.registerProblem(
            matchExpression.getFirstChild(),
            PhpBundle.message("inspection.message.match.can.be.replaced.with.ternary"),
            REPLACE_WITH_TERNARY
          );
        }
      }
    };
  }

  private static class PhpReplaceMatchWithTernary implements LocalQuickFix {

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.match.with.ternary");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PhpMatchExpression matchExpression =
        (PhpMatchExpression)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), PhpMatchExpression.class::isInstance);
      if (matchExpression == null) return;

      PhpExpression argument = matchExpression.getArgument();
      if (argument == null) return;

      PhpDefaultMatchArm defaultArm = matchExpression.getDefaultMatchArm();
      if (defaultArm == null) return;

      PhpMatchArm matchArm = ContainerUtil.getOnlyItem(matchExpression.getMatchArms());
      if (matchArm == null) return;

      PhpExpression trueBody = matchArm.getBodyExpression();
      PhpExpression falseBody = defaultArm.getBodyExpression();

      // A ternary needs both branches; if either body is missing, the fix leaves the code
      // unchanged.
      if (trueBody == null || falseBody == null) return;

      // Repeats the visitor's single-condition check, because a multi-condition arm cannot map to
      // one === test.
      PhpExpression condition = ContainerUtil.getOnlyItem(matchArm.getConditions());
      if (condition == null) return;

      matchExpression.replace(composeTernaryExpression(project, argument, condition, trueBody, falseBody));
    }

    @NotNull
    private static TernaryExpression composeTernaryExpression(@NotNull Project project,
                                                              @NotNull PsiElement argument,
                                                              @NotNull PsiElement condition,
                                                              @NotNull PsiElement trueBody,
                                                              @NotNull PsiElement falseBody) {
      // The texts are joined without parentheses. For example, match($x){1=>'a', default=>'b'}
      // becomes $x===1?'a':'b'.
      final String text = argument.getText() + "===" + condition.getText() + "?" + trueBody.getText() + ":" + falseBody.getText();

      TernaryExpression ternary = PhpPsiElementFactory.createFromText(project, TernaryExpression.class, text);
      assert ternary != null;
      return ternary;
    }
  }
}
