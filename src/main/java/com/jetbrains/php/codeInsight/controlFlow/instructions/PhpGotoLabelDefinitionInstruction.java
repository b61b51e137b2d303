/*
 * Instruction for a goto label definition, whose getLabel returns the label element.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;

public interface PhpGotoLabelDefinitionInstruction extends PhpInstruction {

  @SuppressWarnings("unused")
  PhpGotoLabel getLabel();
}
