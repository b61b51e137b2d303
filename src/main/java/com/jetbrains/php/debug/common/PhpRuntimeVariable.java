package com.jetbrains.php.debug.common;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

/**
 * A variable of the suspended script, offered by completion in debugger expressions under its name and with its runtime type.
 */
public interface PhpRuntimeVariable {
  @NotNull
  String getPresentableName();

  @NotNull
  PhpType getType();
}
