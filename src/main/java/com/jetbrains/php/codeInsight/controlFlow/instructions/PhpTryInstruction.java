package com.jetbrains.php.codeInsight.controlFlow.instructions;

/**
 * {@link PhpTryInstruction} marks the start of a 'try' block.
 */
public interface PhpTryInstruction extends PhpInstruction {
}
