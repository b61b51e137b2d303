package com.jetbrains.php.codeInsight.controlFlow.instructions;

/**
 * Represents control flow ending instructions that interrupt the script.
 */
public interface PhpInterruptScriptInstruction extends PhpInstruction {
}
