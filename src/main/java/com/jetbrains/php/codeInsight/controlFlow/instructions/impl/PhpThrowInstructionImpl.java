/*
 * Represents a throw expression in the control-flow graph and links it to the catch blocks that
 * may receive the thrown value. The constructor adds the back edges by registering this
 * instruction in each catch target's predecessors, and appendSuccessors adds the forward edges, so
 * the two directions match. The thrown expression is stored apart from the anchor and returned as
 * the argument.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;

import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpThrowInstructionImpl extends PhpInstructionWithArgument implements PhpThrowInstruction, PhpThrowInterruptionInstruction {
  /**
   * Stored as given and not copied; getCatchTargets returns this same collection.
   */
  private final Collection<PhpHostInstruction> myCatchTargets;
  private final PhpExpression myArgument;

  public PhpThrowInstructionImpl(@NotNull PhpThrowExpression anchor,
                                 @Nullable PhpExpression argument,
                                 @NotNull Collection<PhpHostInstruction> catchTargets) {
    super(anchor);
    myCatchTargets = catchTargets;
    myArgument = argument;
    // Registering as a predecessor here means each catch target knows its incoming throw edge as
    // soon as this instruction is built, before any successor walk.
    for (PhpHostInstruction catcher : catchTargets) {
      catcher.getPredecessors().add(this);
    }
  }

  @Nullable
  @Override
  public PsiElement getArgument() {
    return myArgument;
  }

  @Override
  @NotNull
  public PhpThrowExpression getThrowExpression() {
    // The anchor is the throw expression passed to the constructor; requireNonNull throws rather
    // than returning null.
    return Objects.requireNonNull((PhpThrowExpression)getAnchor());
  }

  @Override
  @NotNull
  public Collection<PhpHostInstruction> getCatchTargets() {
    return myCatchTargets;
  }

  @Override
  public void appendSuccessors(@NotNull Collection<PhpInstruction> successors) {
    // The normal successors come first, then every catch target, so a throw can lead either onward
    // or into a catch.
    super.appendSuccessors(successors);
    successors.addAll(myCatchTargets);
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processThrowInstruction(this);
  }

  @Override
  public String toString() {
    return super.toString() + " THROW";
  }
}
