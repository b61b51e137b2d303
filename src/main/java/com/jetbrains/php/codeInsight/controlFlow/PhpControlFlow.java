package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/**
 * The control flow of a scope: its instructions in order, from the entry point (first) to the exit point (last).
 */
public interface PhpControlFlow {
  /**
   * Never null. It runs from getEntryPoint() first to getExitPoint() last.
   */
  PhpInstruction @NotNull [] getInstructions();

  @NotNull PhpEntryPointInstruction getEntryPoint();

  @NotNull PhpExitPointInstruction getExitPoint();

  /** The first instruction of the class anchored at the element, or null. */
  <T extends PhpInstruction> T getInstruction(PsiElement anchor, Class<T> instructionClass);

  /** The instructions of the class anchored at the element, in flow order. */
  <T extends PhpInstruction> Collection<T> getInstructions(PsiElement anchor, Class<T> instructionClass);
}
