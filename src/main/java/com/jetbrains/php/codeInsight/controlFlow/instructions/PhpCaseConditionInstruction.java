/*
 * One outcome of a case test: both compared elements may be null, and getResult tells which branch
 * this instruction stands for.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface PhpCaseConditionInstruction extends PhpInstruction {

  @Nullable PsiElement getSwitchArgument();

  @Nullable PsiElement getCaseArgument();

  boolean getResult();
}
