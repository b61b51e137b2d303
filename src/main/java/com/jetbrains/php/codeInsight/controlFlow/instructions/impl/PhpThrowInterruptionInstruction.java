/*
 * Declares no members; implementing it only tags a class, as the throw instruction does.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

public interface PhpThrowInterruptionInstruction {
}
