/*
 * Models a match expression with an optional argument, a non-null list of arms and an optional
 * default arm that callers must null-check.
 */
package com.jetbrains.php.lang.psi.elements;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpMatchExpression extends PhpExpression {

  @Nullable
  PhpExpression getArgument();

  @NotNull
  List<@NotNull PhpMatchArm> getMatchArms();

  @Nullable
  PhpDefaultMatchArm getDefaultMatchArm();

}
