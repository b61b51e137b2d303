/*
 * Instruction for a yield, giving the yielded argument element, which may be null.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface PhpYieldInstruction extends PhpInstruction {
  @Nullable
  PsiElement getArgument();
}
