/*
 * Exposes the statements placed directly inside a statement group, either as an array or as a lazy
 * walk over sibling nodes.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GroupStatement extends Statement {
  Condition<PsiElement> INSTANCEOF = element -> element instanceof GroupStatement;

  default PsiElement @NotNull [] getStatements() {
    // Only direct children are collected, and the utility returns null when none match, so an
    // empty array is returned instead.
    final PsiElement[] statements = PsiTreeUtil.getChildrenOfType(this, PhpPsiElement.class);
    return statements != null ? statements : Statement.EMPTY_ARRAY;
  }

  @ApiStatus.Internal
  default JBIterable<? extends PsiElement> statements() {
    PsiElement first = getFirstChild();
    if (first == null) return JBIterable.empty();
    // Walks lazily from the first child across its next siblings and keeps only PHP PSI elements,
    // skipping any other child nodes.
    return JBIterable.generate(first, PsiElement::getNextSibling).filter(PhpPsiElement.class);
  }

  @ApiStatus.Internal
  default @Nullable PsiElement getOnlyStatement() {
    // At most two statements are taken so the walk can stop early, which gives the single
    // statement if there is exactly one and null for zero or several.
    return ContainerUtil.getOnlyItem(statements().take(2).toList());
  }
}
