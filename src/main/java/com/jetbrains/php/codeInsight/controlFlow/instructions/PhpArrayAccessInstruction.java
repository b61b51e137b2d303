/*
 * Access instruction for an array element, where both the variable name and the key element may be
 * null.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface PhpArrayAccessInstruction extends PhpAccessInstruction {

  @Nullable
  CharSequence getVariableName();

  @Nullable
  PsiElement getKey();

}
