/*
 * Describes one parameter to write or change: its name, type text, optional initializer and
 * default value, and by-reference and variadic flags, with preview text and a method that applies
 * it to a Parameter.
 */
package com.jetbrains.php.refactoring;

import com.jetbrains.php.lang.psi.elements.Parameter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpParameterTemplate {
  @NotNull
  String getParameterPreviewText();

  @NotNull
  CharSequence getName();

  @NotNull
  CharSequence getTypeText();

  @Nullable
  CharSequence getInitializer();

  boolean isPassByRef();

  boolean isVariadic();

  @Nullable
  String getDefaultValue();

  void updateParameter(Parameter parameter);

  boolean shouldBeInitialized();
}
