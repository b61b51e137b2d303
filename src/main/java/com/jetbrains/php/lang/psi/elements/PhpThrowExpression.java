/*
 * Throw expression whose thrown argument may be null.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

public interface PhpThrowExpression extends PhpExpression {
  @Nullable
  PhpExpression getArgument();
}
