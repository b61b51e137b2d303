/*
 * Records a variable declared in a PHPDoc comment as a linear instruction. It keeps the declared
 * name and the doc variable node, which also serves as the anchor, and processors receive it
 * through processVariableDocDeclarationInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpVariableDocDeclarationInstruction;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;

import org.jetbrains.annotations.NotNull;

public class PhpVariableDocDeclarationInstructionImpl extends PhpLinearInstructionImpl implements PhpVariableDocDeclarationInstruction {
  @NotNull private final CharSequence myVariableName;
  @NotNull private final PhpDocVariable myPhpDocVariable;

  /**
   * The name is passed in separately rather than read from the doc variable; it is the value that
   * getVariableName returns and that toString prints.
   */
  public PhpVariableDocDeclarationInstructionImpl(@NotNull CharSequence name, @NotNull PhpDocVariable variable) {
    super(variable);
    myVariableName = name;
    myPhpDocVariable = variable;
  }

  @Override
  @NotNull
  public CharSequence getVariableName() {
    return myVariableName;
  }

  @NotNull
  @Override
  public PhpDocVariable getPhpDocVariable() {
    return myPhpDocVariable;
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processVariableDocDeclarationInstruction(this);
  }

  @Override
  public String toString() {
    return super.toString() + " VARIABLE DOC DECLARATION " + myVariableName;
  }
}
