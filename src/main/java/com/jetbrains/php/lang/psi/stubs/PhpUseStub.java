/*
 * Stub contract for a PHP use statement: a non-null FQN, plus an alias that may be null.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.PhpUse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpUseStub extends PhpNamedStub<PhpUse> {
  @NotNull
  String getFQN();

  @Nullable
  String getAliasName();
}
