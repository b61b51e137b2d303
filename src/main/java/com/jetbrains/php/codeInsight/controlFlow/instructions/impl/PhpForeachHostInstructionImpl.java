/*
 * Host instruction for a foreach loop that can hide the successor taken when the loop body is
 * skipped. When a foreach-out successor that carries a non-empty array name is replaced, the
 * replacement is stored together with that name. appendSuccessors then leaves that successor out
 * whenever PhpControlFlowUtil.alwaysNonEmptyArray reports the array as always non-empty at this
 * host; otherwise it returns every successor. The out-instruction set is mutable and handed out by
 * reference.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpForeachHostInstructionImpl extends PhpLoopHostInstructionImpl {

  /**
   * Null until a qualifying replacement happens; a later replacement overwrites the earlier one.
   */
  private PhpControlFlowBuilder.PhpSkippedLoopInstruction mySkipLoopSuccessor = null;
  private final Collection<PhpInstruction> myOutInstructions = new HashSet<>();

  public PhpForeachHostInstructionImpl(PsiElement anchor) {
    super(anchor);
  }

  @Override
  public void replaceSuccessor(@NotNull PhpInstructionImpl oldSuccessor, @Nullable PhpInstructionImpl newSuccessor) {
    // The successor list is updated first, so the recorded instruction matches the one now present
    // in mySuccessors, or is null if the successor was removed.
    super.replaceSuccessor(oldSuccessor, newSuccessor);

    if (oldSuccessor instanceof PhpControlFlowBuilder.PhpForeachOutInstruction) {
      final String arrayName = ((PhpControlFlowBuilder.PhpForeachOutInstruction)oldSuccessor).getArrayName();
      if (StringUtil.isNotEmpty(arrayName)) {
        mySkipLoopSuccessor = new PhpControlFlowBuilder.PhpSkippedLoopInstruction(newSuccessor, arrayName);
      }
    }
  }

  @Override
  public void appendSuccessors(@NotNull Collection<PhpInstruction> instructions) {
    if (mySkipLoopSuccessor == null) {
      super.appendSuccessors(instructions);
    }
    else {
      for (PhpInstruction successor : mySuccessors) {
        // Compares by identity with the recorded replacement, and drops it only when the named
        // array is known to be non-empty.
        if (mySkipLoopSuccessor.first == successor &&
            PhpControlFlowUtil.alwaysNonEmptyArray(this, mySkipLoopSuccessor.getSecond())) {
          continue;
        }

        instructions.add(successor);
      }
    }
  }

  public Collection<PhpInstruction> getOutInstructions() {
    return myOutInstructions;
  }
}
