package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Entry of a finally block: a host instruction that also records the instructions of its try block that
 * may throw, since control reaches the finally block from each of them.
 */
public class PhpFinallyHostInstructionImpl extends PhpHostInstructionImpl implements PhpFinallyHostInstruction {
  private boolean myHaveCatchClauses;
  private final List<PhpInstruction> myInterruptiblePredecessors = new ArrayList<>();

  public PhpFinallyHostInstructionImpl(boolean haveCatchClauses) {
    super(null);
    myHaveCatchClauses = haveCatchClauses;
  }

  @Override
  public boolean haveCatchClauses() {
    return myHaveCatchClauses;
  }

  /**
   * The flag may change after construction; haveCatchClauses() reports the latest value.
   */
  public void setHaveCatchClauses(boolean haveCatchClauses) {
    myHaveCatchClauses = haveCatchClauses;
  }

  public void addInterruptiblePredecessors(@NotNull PhpInstruction instruction) {
    // Added in order; duplicates are kept.
    myInterruptiblePredecessors.add(instruction);
  }

  @Override
  public @NotNull Collection<PhpInstruction> getInterruptiblePredecessors() {
    // A read-only view: callers see later additions but cannot change the list.
    return Collections.unmodifiableList(myInterruptiblePredecessors);
  }

  @Override
  public String toString() {
    // The host's own text followed by " FINALLY".
    return super.toString() + " FINALLY";
  }
}
