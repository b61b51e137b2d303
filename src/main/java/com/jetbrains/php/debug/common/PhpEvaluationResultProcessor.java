/*
 * Receives the outcome of one PHP evaluation: a value with its type and navigable form, or an
 * error message.
 */
package com.jetbrains.php.debug.common;

import com.jetbrains.php.debug.TypeInfo;

import org.jetbrains.annotations.NotNull;

public interface PhpEvaluationResultProcessor {
  void success(@NotNull String value, @NotNull TypeInfo typeInfo, @NotNull PhpNavigatableValue navigatableValue);

  void error(@NotNull String errorMessage);
}
