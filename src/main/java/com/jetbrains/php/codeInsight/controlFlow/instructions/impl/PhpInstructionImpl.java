/*
 * Base of the control-flow instructions. Each holds its number, an optional PSI anchor, a
 * predecessor list, and metadata set while the graph is built: reachability, finally host,
 * skipped-loop predecessor, closures and ambiguous conditions. Subclasses supply the successors
 * through appendSuccessors, and join fills in the predecessors and propagates reachability.
 * toString prints compact predecessor and successor numbers for graph dumps.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.psi.elements.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class PhpInstructionImpl extends UserDataHolderBase implements PhpInstruction {
  /**
   * This is public and assigned from outside. toString compares it with neighbours' numbers to
   * omit plain fall-through edges.
   */
  public int myNumber;

  @NotNull private final List<PhpInstruction> myPredecessors = new SmartList<>();

  /**
   * This is a HashSet, so repeated additions collapse and iteration order is unspecified.
   */
  private final Collection<PhpInstruction> myAmbiguousConditionsInstructions = new HashSet<>();

  @Override
  abstract public void appendSuccessors(@NotNull Collection<PhpInstruction> successors);

  @Override
  public final @NotNull Collection<PhpInstruction> getPredecessors() {
    return myPredecessors;
  }

  @Override
  public final int num() {
    return myNumber;
  }

  /**
   * This adds this instruction as a predecessor of the target and adjusts the target's
   * reachability, but does not set a successor here. If the target's status is unset or
   * UNREACHABLE, it becomes UNREACHABLE when this instruction is unreachable and UNKNOWN
   * otherwise. A target already at UNKNOWN keeps that status.
   */
  public void join(@NotNull PhpInstructionImpl instruction) {
    if (instruction.myReachabilityStatus != ReachabilityStatus.UNKNOWN) {
      if (isUnreachable()) {
        instruction.myReachabilityStatus = ReachabilityStatus.UNREACHABLE;
      } else {
        instruction.myReachabilityStatus = ReachabilityStatus.UNKNOWN;
      }
    }

    instruction.getPredecessors().add(this);
  }

  /**
   * This is true only when the status was set to UNREACHABLE; an unset (null) status counts as
   * reachable here.
   */
  public boolean isUnreachable() {
    return myReachabilityStatus == ReachabilityStatus.UNREACHABLE;
  }

  /**
   * A null value means no join has touched this instruction yet, which join treats differently
   * from UNKNOWN.
   */
  private ReachabilityStatus myReachabilityStatus = null;

  public void setTerminatesAfterFinally() {
    myTerminatesAfterFinally = true;
  }

  private boolean myTerminatesAfterFinally;

  public boolean isTerminatesAfterFinally() {
    return myTerminatesAfterFinally;
  }

  private PhpControlFlowBuilder.PhpSkippedLoopInstruction mySkipLoopPredecessor;

  public void setSkipLoopPredecessor(PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoop) {
    mySkipLoopPredecessor = skipLoop;
  }

  public PhpControlFlowBuilder.PhpSkippedLoopInstruction getSkipLoopPredecessor() {
    return mySkipLoopPredecessor;
  }

  public void addClosureAfter(Function function) {
    myClosuresAfter.add(function);
  }

  public Collection<Function> getClosuresAfter() {
    return myClosuresAfter;
  }

  private final Collection<Function> myClosuresAfter = new HashSet<>();

  private PhpFinallyHostInstruction myFinallyHostInstruction;

  public PhpFinallyHostInstruction getContainingBlockFinallyHostInstruction() {
    return myFinallyHostInstruction;
  }

  public void setFinallyHostInstruction(PhpFinallyHostInstruction finallyHostInstruction) {
    myFinallyHostInstruction = finallyHostInstruction;
  }

  protected PhpInstructionImpl(@Nullable PsiElement anchor) {
    myAnchor = anchor;
  }

  /**
   * Implementations redirect edges that point at oldSuccessor; a null newSuccessor drops the edge.
   */
  abstract public void replaceSuccessor(@NotNull PhpInstructionImpl oldSuccessor, @Nullable PhpInstructionImpl newSuccessor);

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processInstruction(this);
  }

  private enum ReachabilityStatus {
    UNREACHABLE,
    UNKNOWN
  }

  @Override
  public String toString() {
    StringBuilder info = new StringBuilder();
    // getNumbers returns null when the only predecessor is the previous number, and an empty
    // string when there are none. These print as blank and "-". For example, instruction 5 with
    // sole predecessor 4 prints "p:", while predecessors 7 and 2 print "p:2,7".
    String preds = getNumbers(getPredecessors(), myNumber - 1);

    if (preds == null) {
      preds = "";
    } else if (preds.isEmpty()) {
      preds = "-";
    }
    Collection<PhpInstruction> successors = getSuccessors();
    String succs = getNumbers(successors, myNumber + 1);
    if (succs == null) {
      succs = "";
    } else if (succs.isEmpty()) {
      succs = "-";
    }
    // The fields are left-padded to five characters so that dumped lines align in columns.
    info.append(String.format("p:%-5s s:%-5s %2s:", preds, succs, num()));
    return info.toString();
  }

  /**
   * A fresh list is built on each call, so changing it does not affect the graph.
   */
  public @NotNull Collection<PhpInstruction> getSuccessors() {
    Collection<PhpInstruction> result = new ArrayList<>();
    appendSuccessors(result);
    return result;
  }

  /**
   * This returns null only for a single element numbered next. Otherwise it returns the numbers
   * sorted ascending and joined with commas.
   */
  private static String getNumbers(@NotNull Collection<PhpInstruction> predecessors, int next) {
    if (predecessors.size() == 1 && predecessors.iterator().next().num() == next) {
      return null;
    }

    final StringBuilder builder = new StringBuilder();
    final int[] numbers = new int[predecessors.size()];
    int index = 0;

    for (PhpInstruction predecessor : predecessors) {
      numbers[index++] = predecessor.num();
    }
    Arrays.sort(numbers);

    for (int i = 0; i < numbers.length; i++) {
      if (i != 0) {
        builder.append(",");
      }

      builder.append(numbers[i]);
    }
    return builder.toString();
  }

  public Collection<PhpInstruction> getAmbiguousConditionsInstructions() {
    return myAmbiguousConditionsInstructions;
  }

  public void addAmbiguousInstructions(Collection<PhpInstruction> instructions) {
    myAmbiguousConditionsInstructions.addAll(instructions);
  }

  protected @Nullable PsiElement myAnchor;

  @Override
  public @Nullable PsiElement getAnchor() {
    return myAnchor;
  }
}
