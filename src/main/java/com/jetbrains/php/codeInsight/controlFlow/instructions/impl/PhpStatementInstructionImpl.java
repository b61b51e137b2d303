/*
 * Wraps a statement node as a linear instruction, so control passes straight on to the next
 * instruction. Processors receive it through processStatementInstruction.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;

public class PhpStatementInstructionImpl extends PhpLinearInstructionImpl implements PhpStatementInstruction {
  @NotNull final Statement myStatement;

  public PhpStatementInstructionImpl(@NotNull Statement statement) {
    super(statement);
    myStatement = statement;
  }

  @Override
  @NotNull
  public Statement getStatement() {
    return myStatement;
  }

  @Override
  public boolean process(@NotNull PhpInstructionProcessor processor) {
    return processor.processStatementInstruction(this);
  }

  @Override
  public String toString() {
    // Only the first line of the statement's text is printed, so a statement spanning several
    // lines still takes one line of the graph dump.
    final String text = StringUtil.splitByLines(myStatement.getText())[0];
    return super.toString() + " statement: " + text;
  }
}
