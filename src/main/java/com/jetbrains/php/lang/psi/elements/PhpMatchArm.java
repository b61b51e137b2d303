/*
 * Models one match arm: a non-null list of condition expressions and an optional body expression.
 */
package com.jetbrains.php.lang.psi.elements;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpMatchArm extends PhpPsiElement {

  @NotNull
  List<@NotNull PhpExpression> getConditions();

  @Nullable
  PhpExpression getBodyExpression();
}
