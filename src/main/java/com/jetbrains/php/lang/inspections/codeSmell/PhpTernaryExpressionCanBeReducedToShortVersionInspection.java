/*
 * Reports a full ternary whose condition and true branch are the same expression, such as $x ? $x
 * : 0, which can be shortened to $x ?: 0.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpTernaryExpressionCanBeReducedToShortVersionInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpTernaryExpression(TernaryExpression expression) {
        // A short ternary already omits the true branch, so there is nothing to reduce.
        if (expression.isShort()) {
          return;
        }

        PhpPsiElement condition = expression.getCondition();
        PhpPsiElement variant = expression.getTrueVariant();
        // An incomplete ternary left while typing lacks one of the parts and is skipped.
        if (condition == null || variant == null || expression.getFalseVariant() == null) {
          return;
        }

        // Parentheses are stripped first, so ($x) ? $x : 0 still matches.
        final boolean sameElements = PhpPsiUtil.areElementsEquivalent(PhpPsiUtil.unparenthesize(condition), PhpPsiUtil.unparenthesize(variant));
        // The full form evaluates the expression twice and the short form once, so a condition
        // like f() ? f() : 0 is left alone because dropping a call could change behaviour.
        if (sameElements && !PhpSideEffectDetector.canContainSideEffect(condition)) {
          // The true branch is greyed out like unused code, and its quick fix deletes it, leaving
          // the short ?: form.
          holder.registerProblem(variant,
                                 PhpBundle.message("inspection.message.can.be.removed", variant.getText()),
                                 ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                 new PhpDeleteElementQuickFix(variant));
        }
      }
    };
  }
}
