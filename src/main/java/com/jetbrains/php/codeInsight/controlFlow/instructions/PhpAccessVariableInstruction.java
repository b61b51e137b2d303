/*
 * Access instruction for a variable whose name is never null; EMPTY_ARRAY is a shared zero-length
 * array.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import org.jetbrains.annotations.NotNull;

public interface PhpAccessVariableInstruction extends PhpAccessInstruction {
  PhpAccessVariableInstruction[] EMPTY_ARRAY = new PhpAccessVariableInstruction[0];

  @NotNull
  CharSequence getVariableName();
}
