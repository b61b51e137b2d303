/*
 * Describes a function to be generated: its name, typed parameter templates, optional visibility,
 * static flag, trailing-comma choice for parameters, body text and return type.
 */
package com.jetbrains.php.refactoring;

import com.jetbrains.php.lang.psi.elements.PhpModifier;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpFunctionTemplate<T extends PhpParameterTemplate> {
  @NotNull
  String getName();

  @NotNull
  List<T> getParameters();

  @Nullable
  PhpModifier.Access getVisibility();

  boolean isDeclareStatic();

  boolean useTrailingCommaInParametersList();

  @NotNull
  String getFunctionBody();

  @NotNull
  String getReturnType();
}
