/*
 * Configuration that stores the name of its selected PHP interpreter, which may be null.
 */
package com.jetbrains.php.config;

import org.jetbrains.annotations.Nullable;

public interface PhpInterpreterBasedConfig {
  @Nullable
  String getInterpreterName();
  void setInterpreterName(@Nullable String name);
}
