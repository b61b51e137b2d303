/*
 * Runs the same merge when the caret is on the inner if instead of the outer one. The caret
 * element's parent must be an If, and it must be the lone statement in the body of the nearest
 * enclosing control statement. The search for that statement stops at a scope holder. Availability
 * checks and the merge itself are inherited unchanged.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.If;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMergeWithOuterConditionIntention extends PhpMergeNestedConditionIntention {
  @Override
  protected @NotNull Pair<? extends ControlStatement, If> getOuterAndInnerConditionsToMerge(@NotNull PsiElement position) {
    If currentIf = ObjectUtils.tryCast(position.getParent(), If.class);
    if (currentIf == null) return NULL_PAIR;
    ControlStatement parentStatement = PhpPsiUtil.getParentByCondition(currentIf, true,
                                                                       ControlStatement.INSTANCEOF, PhpScopeHolder.INSTANCE_OF);
    // The identity check rejects an if that shares its enclosing body with other statements.
    return parentStatement != null && getInnerOnlyIf(parentStatement.getStatement()) == currentIf
           ? Pair.create(parentStatement, currentIf) : NULL_PAIR;
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getFamilyName() {
    return getNameText();
  }

  public static @Nls String getNameText() {
    return PhpBundle.message("intention.merge.condition.with.outer");
  }
}
