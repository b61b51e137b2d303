/*
 * Settings that point to a PHP interpreter by id; the stored id may be absent.
 */
package com.jetbrains.php.config.interpreters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpSdkDependentConfiguration {

  @Nullable
  String getInterpreterId();

  void setInterpreterId(@NotNull String interpreterId);
}
