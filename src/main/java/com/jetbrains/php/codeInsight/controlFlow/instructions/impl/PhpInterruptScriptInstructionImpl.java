/*
 * A linear instruction with no anchor that marks a script interruption, labelled die, exit or
 * assert in dumps. Processors receive it through processInterruptScriptInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInterruptScriptInstruction;

import org.jetbrains.annotations.NotNull;

public class PhpInterruptScriptInstructionImpl extends PhpLinearInstructionImpl implements PhpInterruptScriptInstruction {
  public PhpInterruptScriptInstructionImpl() {
    // No PSI element is attached, so getAnchor returns null.
    super(null);
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processInterruptScriptInstruction(this);
  }

  @Override
  public String toString() {
    return super.toString() + " DIE/EXIT/ASSERT";
  }
}
