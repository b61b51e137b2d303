/*
 * Instruction that returns its successors directly as a collection, unlike the appending method on
 * PhpInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import java.util.Collection;

public interface PhpHostInstruction extends PhpInstruction {

  Collection<PhpInstruction> getSuccessors();
}
