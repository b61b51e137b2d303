/*
 * Models print with an optional argument that callers must null-check.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

/**
 * Language construct `print`
 */
public interface PhpPrintExpression extends PhpExpression {
  @Nullable
  PhpPsiElement getArgument();
}
