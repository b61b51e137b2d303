/*
 * Instruction marking a constant declaration in the flow, giving the declared constant element.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.Constant;

import org.jetbrains.annotations.NotNull;

public interface PhpConstantDeclarationInstruction extends PhpInstruction {
  @NotNull
  Constant getConstant();
}
