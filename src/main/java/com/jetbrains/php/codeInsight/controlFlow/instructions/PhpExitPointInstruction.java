package com.jetbrains.php.codeInsight.controlFlow.instructions;

/**
 * Marks the end of the control flow (the exit point of the control flow graph).
 */
public interface PhpExitPointInstruction extends PhpInstruction {
}
