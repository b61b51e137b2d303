package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;

/**
 * Represents general loop control flow instruction.
 */
public class PhpLoopHostInstructionImpl extends PhpHostInstructionImpl {
  /**
   * Host instruction anchored at a loop.
   */
  public PhpLoopHostInstructionImpl(PsiElement anchor) {
    super(anchor);
  }
}
