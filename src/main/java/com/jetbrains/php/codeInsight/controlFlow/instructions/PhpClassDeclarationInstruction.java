/*
 * Instruction marking where a class declaration appears in the flow, giving the declared class.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public interface PhpClassDeclarationInstruction extends PhpInstruction {
  @NotNull
  PhpClass getClassDeclaration();
}
