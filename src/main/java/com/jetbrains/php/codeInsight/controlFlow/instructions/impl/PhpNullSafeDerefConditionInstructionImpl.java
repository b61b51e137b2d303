/*
 * Adds no behaviour to the condition instruction; it only gives null-safe dereference conditions
 * their own class, which analyses can test for.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public class PhpNullSafeDerefConditionInstructionImpl extends PhpConditionInstructionImpl {
  public PhpNullSafeDerefConditionInstructionImpl(@Nullable PsiElement element, boolean result) {
    super(element, result);
  }
}
