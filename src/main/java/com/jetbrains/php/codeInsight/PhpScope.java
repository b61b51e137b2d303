/*
 * Exposes a scope's control flow, plus a clear call that resets its state.
 */
package com.jetbrains.php.codeInsight;

import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;

import org.jetbrains.annotations.NotNull;

public interface PhpScope {
  @NotNull
  PhpControlFlow getControlFlow();

  void clear();
}
