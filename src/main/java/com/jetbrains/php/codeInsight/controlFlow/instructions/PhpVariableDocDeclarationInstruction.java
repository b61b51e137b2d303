/*
 * Instruction for a variable declared in a doc comment, giving the variable name and its PhpDoc
 * variable element.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;

import org.jetbrains.annotations.NotNull;

public interface PhpVariableDocDeclarationInstruction extends PhpInstruction {
  @NotNull
  CharSequence getVariableName();

  @NotNull
  PhpDocVariable getPhpDocVariable();
}
