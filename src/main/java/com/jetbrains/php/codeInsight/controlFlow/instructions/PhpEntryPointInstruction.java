package com.jetbrains.php.codeInsight.controlFlow.instructions;

/**
 * Identifies the start of the control flow (the entry point of the control flow graph).
 */
public interface PhpEntryPointInstruction extends PhpInstruction {
}
