/*
 * Access instruction for a named constant, exposing only the constant's name.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import org.jetbrains.annotations.NotNull;

public interface PhpAccessConstantInstruction extends PhpAccessInstruction {
  @NotNull
  CharSequence getConstantName();
}
