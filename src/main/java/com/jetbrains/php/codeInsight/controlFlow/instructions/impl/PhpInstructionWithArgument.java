/*
 * A linear instruction whose argument is its anchor, so getArgument and getAnchor return the same
 * element.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public abstract class PhpInstructionWithArgument extends PhpLinearInstructionImpl {
  public PhpInstructionWithArgument(@Nullable PsiElement anchor) {
    super(anchor);
  }

  @Nullable
  public PsiElement getArgument() {
    return getAnchor();
  }
}
