/*
 * Linear control-flow instruction that marks a function declaration. It keeps the Function both as
 * its anchor and as a typed field, so getFunctionDeclaration needs no cast. process dispatches to
 * the processor's function-declaration callback, and toString appends the function's name.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFunctionDeclarationInstruction;
import com.jetbrains.php.lang.psi.elements.Function;

import org.jetbrains.annotations.NotNull;

public class PhpFunctionDeclarationInstructionImpl extends PhpLinearInstructionImpl
  implements PhpFunctionDeclarationInstruction {

  @NotNull private final Function myFunction;

  public PhpFunctionDeclarationInstructionImpl(@NotNull Function function) {
    super(function);
    myFunction = function;
  }

  @Override
  @NotNull
  public Function getFunctionDeclaration() {
    return myFunction;
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    // Returns whatever the processor returns, so the processor decides whether traversal
    // continues.
    return processor.processFunctionDeclarationInstruction(this);
  }

  @Override
  public String toString() {
    return super.toString() + " FUNCTION DECLARATION " + myFunction.getName();
  }
}
