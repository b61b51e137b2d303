/*
 * Branching instruction that exposes the instruction taken when its condition holds.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import org.jetbrains.annotations.NotNull;

public interface PhpConditionBranchInstruction extends PhpInstruction {
  @NotNull PhpInstruction getTrueBranchInstruction();
}
