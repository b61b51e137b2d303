/*
 * Instruction wrapping a single statement; EMPTY_ARRAY is a shared zero-length array for when
 * there are no statements to return.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;

public interface PhpStatementInstruction extends PhpInstruction {
  PhpStatementInstruction[] EMPTY_ARRAY = new PhpStatementInstruction[0];

  @NotNull Statement getStatement();
}
