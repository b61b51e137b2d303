/*
 * Gives elements an optional condition expression, so callers must handle null.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

public interface PhpElementWithCondition {

  @Nullable
  PhpPsiElement getCondition();
}
