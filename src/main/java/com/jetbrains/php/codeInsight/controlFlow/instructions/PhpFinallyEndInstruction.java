package com.jetbrains.php.codeInsight.controlFlow.instructions;

/**
 * Marks the end of the 'finally' block.
 */
public interface PhpFinallyEndInstruction extends PhpHostInstruction {
}
