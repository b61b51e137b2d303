/*
 * Instruction marking a function declaration in the flow, giving the declared function element.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.Function;

import org.jetbrains.annotations.NotNull;

public interface PhpFunctionDeclarationInstruction extends PhpInstruction {
  @NotNull
  Function getFunctionDeclaration();
}
