package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface If extends ControlStatement {
  /**
   * Predicate for if statements; elseif and else branches are reached through this node, not
   * matched here.
   */
  Condition<PsiElement> INSTANCEOF = element -> element instanceof If;

  /**
   * Returns elseIf branches.
   *
   * @return the collection of elseIf branches.
   */
  ElseIf[] getElseIfBranches();

  /**
   * Returns else branch. Returns null if there is no else branch.
   *
   * @return else branch statement.
   */
  @Nullable
  Else getElseBranch();
}
