/*
 * Models a function call as a control-flow instruction that passes straight to the next
 * instruction and lists no catch targets, so no exception edge leaves the call. Processors reach
 * it through process, which hands it to the processor's call handler.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PhpNeverThrowsCallInstructionImpl extends PhpLinearInstructionImpl implements PhpCallInstruction {
  public PhpNeverThrowsCallInstructionImpl(@NotNull FunctionReference element) {
    super(element);
  }

  @NotNull
  @Override
  public FunctionReference getFunctionReference() {
    // The anchor is the function reference given to the constructor; requireNonNull throws rather
    // than returning null if the anchor is missing.
    return Objects.requireNonNull((FunctionReference)myAnchor);
  }

  @NotNull
  @Override
  public List<PhpHostInstruction> getCatchTargets() {
    // With an empty list, the graph gets no edge from this call into any catch block.
    return Collections.emptyList();
  }

  @Override
  public String toString() {
    final String name = getFunctionReference().getText();
    // A reference with no name node is marked DYNAMIC before its full source text.
    return super.toString() + "    CALL " + (getFunctionReference().getNameNode() != null ? "" : "DYNAMIC ") + name;
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processPhpCallInstruction(this);
  }
}
