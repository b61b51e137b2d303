/*
 * Records a return point in the control-flow graph. It keeps the return statement alongside the
 * returned element, which the parent class holds as the argument, and processors receive it
 * through processReturnInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.lang.psi.elements.PhpReturn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReturnInstructionImpl extends PhpInstructionWithArgument implements PhpReturnInstruction {
  private final PhpReturn myReturnStatement;

  /**
   * The statement and the argument are passed separately; only the argument is marked nullable.
   */
  public PhpReturnInstructionImpl(PhpReturn returnStatement, @Nullable PsiElement element) {
    super(element);
    myReturnStatement = returnStatement;
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processReturnInstruction(this);
  }

  @Override
  public String toString() {
    final PsiElement element = getArgument();
    // A null argument prints plain RETURN; otherwise the argument's source text follows after one
    // space.
    final String arg = element != null ? " " + element.getText() : "";
    return super.toString() + "    RETURN" + arg;
  }

  public PhpReturn getReturnStatement() {
    return myReturnStatement;
  }
}
