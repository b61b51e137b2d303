/*
 * Instruction for a break or continue, giving its target statement, which may be null.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.Nullable;

public interface PhpBreakContinueInstruction extends PhpInstruction {
  @Nullable
  Statement getTargetStatement();
}
