package com.jetbrains.php.debug;

import com.jetbrains.php.config.interpreters.PhpInterpreter;

import org.jetbrains.annotations.Nullable;

/**
 * Guesses why a debugger did not connect for an interpreter, to show the user what to fix.
 */
public abstract class PhpDebugErrorDetector {
  /**
   * @return the likely cause, or null when nothing is found.
   */
  @Nullable
  public abstract PhpDebuggerError detectPotentialError(@Nullable PhpInterpreter interpreter);
}
