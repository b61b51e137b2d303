/*
 * A statement instruction for a try statement that can also branch into its catch blocks.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.util.SmartList;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpTryInstruction;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpTryInstructionImpl extends PhpStatementInstructionImpl implements PhpTryInstruction {
  /**
   * Starts empty and grows with each addCatchTargets call; duplicates are not filtered.
   */
  private final List<PhpHostInstruction> myCatchTargets = new SmartList<>();

  public PhpTryInstructionImpl(@NotNull Statement statement) {
    super(statement);
  }

  /**
   * May be called more than once. Each call appends the given targets and records this instruction
   * as their predecessor, keeping both edge directions matched.
   */
  public void addCatchTargets(@NotNull List<PhpHostInstruction> catchTargets) {
    myCatchTargets.addAll(catchTargets);
    for (PhpHostInstruction catcher : catchTargets) {
      catcher.getPredecessors().add(this);
    }
  }

  @Override
  public void appendSuccessors(@NotNull Collection<PhpInstruction> successors) {
    // Successors are the normal ones, followed by all catch targets added so far.
    super.appendSuccessors(successors);
    successors.addAll(myCatchTargets);
  }
}
