package com.jetbrains.php.codeInsight.controlFlow.instructions;

/**
 * {@link PhpIncludeInstruction} represents "include", "include_once", "require", "require_once" instruction.
 */
public interface PhpIncludeInstruction extends PhpInstruction {
}
