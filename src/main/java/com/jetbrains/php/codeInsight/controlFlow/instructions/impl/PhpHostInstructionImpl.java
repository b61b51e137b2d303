/*
 * Generic host instruction that keeps its own explicit list of successors. join records a
 * successor both through the base class and in this list, except for unreachable condition
 * instructions, which are ignored. replaceSuccessor rebuilds the list, and getSuccessors and
 * appendSuccessors expose the entries.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHostInstructionImpl extends PhpInstructionImpl implements PhpHostInstruction {

  /**
   * Protected so that loop subclasses can iterate it. replaceSuccessor swaps in a new list, so a
   * reference held earlier goes stale.
   */
  protected List<PhpInstruction> mySuccessors = new SmartList<>();

  public PhpHostInstructionImpl(PsiElement anchor) {
    super(anchor);
  }

  @Override
  public void join(@NotNull PhpInstructionImpl instruction) {
    // An unreachable condition instruction is neither linked by super.join nor added here, so it
    // never becomes a successor.
    if (instruction instanceof PhpConditionInstructionImpl && instruction.isUnreachable()) {
      return;
    }
    super.join(instruction);
    mySuccessors.add(instruction);
  }

  @Override
  public void appendSuccessors(@NotNull Collection<PhpInstruction> instructions) {
    instructions.addAll(mySuccessors);
  }

  @Override
  public void replaceSuccessor(@NotNull PhpInstructionImpl oldSuccessor, @Nullable PhpInstructionImpl newSuccessor) {
    // Every identical occurrence is replaced: [A, B, A] with A→C gives [C, B, C], and with A→null
    // gives [B].
    List<PhpInstruction> newSuccessors = new SmartList<>();
    for (PhpInstruction successor : mySuccessors) {
      if (successor == oldSuccessor) {
        if (newSuccessor != null) newSuccessors.add(newSuccessor);
      }
      else {
        newSuccessors.add(successor);
      }
    }
    mySuccessors = newSuccessors;
  }

  @Override
  public String toString() {
    return super.toString() + " HOST";
  }

  @Override
  @NotNull
  public Collection<PhpInstruction> getSuccessors() {
    // Returns the live list rather than a copy.
    return mySuccessors;
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processHostInstruction(this);
  }
}
