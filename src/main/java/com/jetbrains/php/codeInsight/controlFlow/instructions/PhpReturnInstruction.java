/*
 * Instruction for a return, giving the returned argument element, which may be null.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface PhpReturnInstruction extends PhpInstruction {
  @Nullable
  PsiElement getArgument();
}
