/*
 * Represents a yield in the control-flow graph. It holds the yield node, an argument element kept
 * by the parent class, and a separate value element; toString prints whichever of the two elements
 * are non-null.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;
import com.jetbrains.php.lang.psi.elements.PhpYield;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpYieldInstructionImpl extends PhpInstructionWithArgument implements PhpYieldInstruction {
  private final PhpYield myStatement;
  private final PsiElement myValue;

  /**
   * Only element is marked nullable, and value is stored without a check; toString handles null
   * for both.
   */
  public PhpYieldInstructionImpl(PhpYield yieldStatement, @Nullable PsiElement element, final PsiElement value) {
    super(element);
    this.myStatement = yieldStatement;
    this.myValue = value;
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processYieldInstruction(this);
  }

  @Override
  public String toString() {
    final PsiElement eArgument = getArgument();
    final PsiElement eValue = myValue;
    final String strArgument = eArgument != null ? " " + eArgument.getText() : "";
    // When both are present, the output ends with YIELD, then the argument text, then the value
    // text, each preceded by one space.
    final String strValue = eValue != null ? " " + eValue.getText() : "";
    return super.toString() + "    YIELD" + strArgument + strValue;
  }

  public PsiElement getValue() {
    return myValue;
  }

  public PhpYield getStatement() {
    return myStatement;
  }
}
