package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MemberReference extends PhpReference, PhpExpression {
  Condition<PsiElement> INSTANCEOF = element -> element instanceof MemberReference;

  /**
   * Upper bound on how many chained member references are followed, limiting the work done on very
   * long chains.
   */
  int MAX_CHAIN_DEPTH = 100;

  /**
   * Returns whether it is a static member reference.
   *
   * @return {@code true} if it is a static member reference
   */
  boolean isStatic();

  /**
   * Returns a class reference or variable.
   *
   * @return the reference or {@code null}
   */
  @Nullable
  PhpExpression getClassReference();

  /**
   * Returns the type of a member reference.
   */
  @NotNull
  PhpModifier.State getReferenceType();

  /**
   * True when the reference uses the null-safe operator, so a null left-hand side yields null
   * instead of failing.
   */
  boolean hasNullSafeDereference();
}
