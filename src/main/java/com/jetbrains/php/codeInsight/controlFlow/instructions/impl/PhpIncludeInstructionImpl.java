/*
 * Represents a PHP include in the flow graph. Its interruptible base gives it a fall-through
 * successor plus edges to the enclosing catch targets, and keeps the enclosing finally host.
 * Processors receive it through processIncludeInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpIncludeInstruction;
import com.jetbrains.php.lang.psi.elements.Include;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIncludeInstructionImpl extends PhpInterruptibleInstructionImpl implements PhpIncludeInstruction {
  public PhpIncludeInstructionImpl(Include callElement, @NotNull List<PhpHostInstruction> catchTargets,
                                   @Nullable PhpFinallyHostInstruction finallyHostInstruction) {
    super(callElement, catchTargets, finallyHostInstruction);
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    // The include-specific callback is used instead of the generic processInstruction.
    return processor.processIncludeInstruction(this);
  }

  @Override
  public String toString() {
    return super.toString() + " INCLUDE";
  }
}
