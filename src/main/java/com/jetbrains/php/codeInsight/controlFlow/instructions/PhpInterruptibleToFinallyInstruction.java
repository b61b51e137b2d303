/*
 * Not an instruction itself; implemented by instructions tied to a finally block, giving that
 * block's host instruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFinallyHostInstruction;

public interface PhpInterruptibleToFinallyInstruction {

  PhpFinallyHostInstruction getFinallyHostInstruction();
}
