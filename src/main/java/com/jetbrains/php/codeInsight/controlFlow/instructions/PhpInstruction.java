/*
 * Node of the control flow graph. Predecessors are returned as a collection, while successors are
 * appended into a collection the caller supplies. num gives the instruction's number, process
 * passes the instruction to a processor and returns a boolean, and the PSI anchor may be null.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpInstruction {

  @NotNull
  Collection<PhpInstruction> getPredecessors();

  void appendSuccessors(@NotNull final Collection<PhpInstruction> result);

  boolean process(@NotNull final PhpInstructionProcessor processor);

  int num();

  @Nullable PsiElement getAnchor();

}
