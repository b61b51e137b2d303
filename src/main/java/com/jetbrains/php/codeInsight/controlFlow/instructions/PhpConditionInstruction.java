/*
 * Instruction for one outcome of a condition: the condition element, which may be null, and
 * whether that condition held.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface PhpConditionInstruction extends PhpInstruction {

  @Nullable PsiElement getCondition();

  boolean getResult();
}
