/*
 * An instruction with at most one successor. The successor is set by join and redirected by
 * replaceSuccessor.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpLinearInstructionImpl extends PhpInstructionImpl {
  @Nullable protected PhpInstructionImpl mySuccessor;

  protected PhpLinearInstructionImpl(@Nullable PsiElement anchor) {
    super(anchor);
  }

  @Override
  public void appendSuccessors(@NotNull Collection<PhpInstruction> successors) {
    if (mySuccessor != null) {
      successors.add(mySuccessor);
    }
  }

  @Override
  public void replaceSuccessor(@NotNull PhpInstructionImpl oldSuccessor, @Nullable PhpInstructionImpl newSuccessor) {
    // The match is by reference identity, and a mismatch leaves the edge unchanged. Passing null
    // removes the only successor, after which appendSuccessors adds nothing.
    if (mySuccessor == oldSuccessor) {
      mySuccessor = newSuccessor;
    }
  }

  @Override
  public final void join(@NotNull PhpInstructionImpl instruction) {
    super.join(instruction);

    mySuccessor = instruction;
  }
}
