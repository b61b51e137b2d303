/*
 * A linear instruction that can also jump to catch handlers. Its successors are the normal
 * fall-through followed by every catch target it was given. The constructor immediately records
 * the instruction as a predecessor of each catch target. The enclosing finally host is stored for
 * callers and does not take part in successor listing.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInterruptibleToFinallyInstruction;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpInterruptibleInstructionImpl extends PhpLinearInstructionImpl implements PhpInterruptibleToFinallyInstruction {
  protected final List<PhpHostInstruction> myCatchTargets;
  private final PhpFinallyHostInstruction myFinallyHostInstruction;

  protected PhpInterruptibleInstructionImpl(@Nullable PsiElement anchor, @NotNull List<PhpHostInstruction> catchTargets,
                                            @Nullable PhpFinallyHostInstruction finallyHostInstruction) {
    super(anchor);
    myCatchTargets = catchTargets;
    myFinallyHostInstruction = finallyHostInstruction;
    // These back-edges are added directly rather than through join, so the catch targets'
    // reachability status is not changed here.
    for (PhpHostInstruction catchTarget : catchTargets) {
      catchTarget.getPredecessors().add(this);
    }
  }

  @Override
  public void appendSuccessors(@NotNull Collection<PhpInstruction> successors) {
    // The fall-through successor, if any, is listed before the catch targets, in the order the
    // catch targets were given.
    super.appendSuccessors(successors);
    successors.addAll(myCatchTargets);
  }

  @Override
  public PhpFinallyHostInstruction getFinallyHostInstruction() {
    return myFinallyHostInstruction;
  }

  public @NotNull List<PhpHostInstruction> getCatchTargets() {
    return myCatchTargets;
  }
}
