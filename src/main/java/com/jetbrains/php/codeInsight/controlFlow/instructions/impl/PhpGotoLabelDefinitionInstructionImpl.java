/*
 * Linear control-flow instruction that marks a goto label definition. It keeps the label both as
 * its anchor and as a typed field for getLabel. process dispatches to the processor's label
 * callback, and toString adds the label name for debugging output.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpGotoLabelDefinitionInstruction;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;

import org.jetbrains.annotations.NotNull;

public class PhpGotoLabelDefinitionInstructionImpl extends PhpLinearInstructionImpl
    implements PhpGotoLabelDefinitionInstruction {
  private final PhpGotoLabel myLabel;

  public PhpGotoLabelDefinitionInstructionImpl(PhpGotoLabel gotoLabel) {
    super(gotoLabel);
    myLabel = gotoLabel;
  }

  @Override
  public String toString() {
    // The label name is appended to the base description, so dumps of the graph can show which
    // label this instruction marks.
    return super.toString() + " GOTO LABEL: " + myLabel.getName();
  }

  @Override
  public PhpGotoLabel getLabel() {
    return myLabel;
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processGotoLabelDefinitionInstruction(this);
  }
}
