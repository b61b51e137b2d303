package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

/**
 * Language construct `exit` (or `die`).
 */
public interface PhpExit extends PhpExpression {

  /**
   * Null for a bare exit or die with no argument.
   */
  @Nullable
  PhpPsiElement getArgument();
}
