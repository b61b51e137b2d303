/*
 * Holds an ordered instruction array whose first element is the entry point and whose last is the
 * exit point, and looks up instructions by their PSI anchor. An array of MAX_FLOW_SIZE or more
 * instructions is swapped for a fixed two-instruction flow. Anchor lookups use an immutable
 * multimap built on first use and filtered by instruction class.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.google.common.collect.ImmutableMultimap;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpEntryPointInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpExitPointInstructionImpl;

import java.util.Collection;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpControlFlowImpl implements PhpControlFlow {
  /**
   * Shared minimal flow, an anchorless entry point directly followed by the exit point, so
   * getEntryPoint and getExitPoint still hold for it.
   */
  public static final PhpInstruction[] EMPTY = {new PhpEntryPointInstructionImpl(null), new PhpExitPointInstructionImpl()};

  private final PhpInstruction[] myInstructions;
  private ImmutableMultimap<PsiElement, PhpInstruction> myInstructionMap;

  public PhpControlFlowImpl(PhpInstruction @NotNull [] instructions) {
    // With the limit at 100_000, an array of 99_999 instructions is kept, but one of 100_000 is
    // replaced by EMPTY.
    myInstructions = instructions.length < PhpControlFlowException.MAX_FLOW_SIZE ? instructions : EMPTY;
  }

  @Override
  public PhpInstruction @NotNull [] getInstructions() {
    return myInstructions;
  }

  @Override
  @NotNull
  public PhpEntryPointInstruction getEntryPoint() {
    // Relies on index 0 holding the entry point; the cast fails otherwise.
    return (PhpEntryPointInstruction)myInstructions[0];
  }

  @Override
  @NotNull
  public PhpExitPointInstruction getExitPoint() {
    return (PhpExitPointInstruction)myInstructions[myInstructions.length - 1];
  }

  @Override
  public <T extends PhpInstruction> T getInstruction(PsiElement anchor, Class<T> instructionClass) {
    return ContainerUtil.getFirstItem(getInstructions(anchor, instructionClass));
  }

  @Override
  public <T extends PhpInstruction> Collection<T> getInstructions(PsiElement anchor, Class<T> instructionClass) {
    // Built on the first lookup and reused after; instructions with a null anchor are left out, so
    // no anchor lookup returns them.
    if (myInstructionMap == null) {
      final ImmutableMultimap.Builder<PsiElement, PhpInstruction> map = ImmutableMultimap.builder();
      for (PhpInstruction i : myInstructions) {
        final PsiElement curAnchor = i.getAnchor();
        if (curAnchor != null) {
          map.put(curAnchor, i);
        }
      }
      myInstructionMap = map.build();
    }
    // Keeps instances of instructionClass in array order; an unknown anchor gives an empty list,
    // and getInstruction then yields null.
    return StreamEx.of(myInstructionMap.get(anchor)).select(instructionClass).collect(Collectors.toList());
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    for (PhpInstruction instruction : myInstructions) {
      builder.append(instruction);
      builder.append("\n");
    }
    return builder.toString();
  }
}
