/*
 * Connects an instruction to an inverse counterpart through a setter and getter.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

public interface PhpInstructionWithInversedEx {
  void setInverseInstruction(PhpInstructionWithInversedEx instruction);
  PhpInstructionWithInversedEx getInverseInstruction();
}
