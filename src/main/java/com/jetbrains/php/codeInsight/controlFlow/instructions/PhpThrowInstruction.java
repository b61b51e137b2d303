/*
 * Instruction for a throw expression, giving the expression itself, its thrown argument, which may
 * be null, and the host instructions listed as catch targets.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpThrowInstruction extends PhpInstruction {

  @NotNull
  PhpThrowExpression getThrowExpression();

  @Nullable PsiElement getArgument();

  @NotNull Collection<PhpHostInstruction> getCatchTargets();
}
