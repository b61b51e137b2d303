/*
 * Swaps the true and false branches of the ternary expression that encloses the caret and passes
 * its condition to PhpInvertIfIntention.updateCondition. isAvailable and invoke find the ternary
 * in the same way. The action is only offered for full ternaries that have a condition and both
 * branches.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFlipTernaryExpressionIntention extends PsiElementBaseIntentionAction {

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("intention.family.name.flip");
  }

  @Override
  public @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final TernaryExpression ternaryExpression = getTernaryExpression(element);

    if (ternaryExpression == null) return;

    final PhpPsiElement trueVariant = ternaryExpression.getTrueVariant();
    final PhpPsiElement falseVariant = ternaryExpression.getFalseVariant();
    final PhpPsiElement condition = ternaryExpression.getCondition();
    if (trueVariant == null || falseVariant == null || condition == null) return;

    // The true branch is copied before it is overwritten, so the copy can then take the false
    // branch's place.
    PsiElement copy = trueVariant.copy();

    trueVariant.replace(falseVariant);
    falseVariant.replace(copy);

    // With the branches exchanged, the condition goes to the routine shared with
    // PhpInvertIfIntention, turning "c ? x : y" into "... ? y : x".
    PhpInvertIfIntention.updateCondition(condition);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }

    final TernaryExpression parent = getTernaryExpression(element);
    // Short ternaries are excluded, as are ternaries missing a condition or either branch.
    return parent != null && !parent.isShort() && parent.getCondition() != null && parent.getTrueVariant() != null && parent.getFalseVariant() != null;
  }

  /**
   * The search stops at the enclosing Statement, so a ternary that encloses that statement is not
   * found.
   */
  private static @Nullable TernaryExpression getTernaryExpression(@NotNull PsiElement element) {
    return PhpPsiUtil.getParentByCondition(element, false, TernaryExpression.INSTANCEOF, Statement.INSTANCEOF);
  }
}
