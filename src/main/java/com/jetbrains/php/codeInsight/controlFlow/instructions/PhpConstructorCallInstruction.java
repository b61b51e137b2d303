/*
 * Instruction for a new expression, giving the expression and the host instructions listed as
 * catch targets for the constructor call.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.NewExpression;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface PhpConstructorCallInstruction extends PhpInstruction {
  @NotNull NewExpression getNewExpression();

  @NotNull Collection<PhpHostInstruction> getCatchTargets();
}
