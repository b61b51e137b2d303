/*
 * Reports PHP 8.0+ `match` expressions that have a default arm and no other arms, and offers a
 * quick fix that replaces the whole expression with the default arm's body. The visitor only
 * registers the problem; the static shared fix later finds the match expression again from the
 * highlighted element. Before the replacement, the fix keeps the subject expression as its own
 * statement when it might have side effects, so evaluating it still happens. For example, `$x =
 * match(foo()) { default => 1 };` becomes `foo();` followed by `$x = 1;`.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMatchExpressionWithOnlyDefaultArmInspection extends PhpInspection {

  /**
   * A single stateless fix instance is shared by all reported problems; it takes everything it
   * needs from the descriptor.
   */
  private static final LocalQuickFix FIX = new PhpSimplifyMatchExpressionFix();

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
        // Both conditions are needed: an empty arm list with no default arm is not reported, since
        // there is no body to substitute.
        if (matchExpression.getMatchArms().isEmpty() && matchExpression.getDefaultMatchArm() != null) {
          // The problem is anchored on the first child rather than the whole expression, so
          // `applyFix` must walk up to the enclosing match expression.
          holder.registerProblem(matchExpression.getFirstChild(),
                                 PhpBundle.message("inspection.php.redundant.match.expression"),
                                 FIX);
        }
      }
    };
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // `match` exists only from PHP 8.0, so the inspection does not apply to lower language levels.
    return PhpLanguageLevel.PHP800;
  }

  private static class PhpSimplifyMatchExpressionFix implements LocalQuickFix {

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.simplify.expression");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // This climbs from the highlighted first child back to the match expression reported by the
      // visitor.
      PhpMatchExpression matchExpression =
        (PhpMatchExpression)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), PhpMatchExpression.class::isInstance);
      if (matchExpression == null) return;
      PhpExpression argument = matchExpression.getArgument();
      if (argument == null) return;
      PhpDefaultMatchArm defaultArm = matchExpression.getDefaultMatchArm();
      // Without a body expression there is nothing to put in place of the match, so the fix does
      // nothing.
      if (defaultArm == null || defaultArm.getBodyExpression() == null) return;
      // A subject with side effects such as `foo()` is copied as `foo();` in front of the match,
      // because the replacement below drops the subject entirely. A side-effect-free subject like
      // `$a` is simply discarded.
      if (PhpSideEffectDetector.canContainSideEffect(argument)) {
        Statement sideEffect = PhpPsiElementFactory.createStatement(argument.getProject(), argument.getText() + ";");
        PhpCodeEditUtil.putStatementBefore(matchExpression, sideEffect);
      }
      // Replacing last means the subject statement has already been inserted relative to the match
      // expression while that expression is still in the tree.
      matchExpression.replace(defaultArm.getBodyExpression());
    }
  }
}
