/*
 * Instruction for a function call, giving the call element and the host instructions listed as its
 * catch targets.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.FunctionReference;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PhpCallInstruction extends PhpInstruction {
  @NotNull FunctionReference getFunctionReference();

  @NotNull List<PhpHostInstruction> getCatchTargets();
}
