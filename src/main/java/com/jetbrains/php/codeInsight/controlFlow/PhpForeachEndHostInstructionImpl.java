/*
 * Host instruction anchored on a foreach statement that marks where the loop body ends in the
 * control flow graph; it differs from its parent only in its debug text.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpHostInstructionImpl;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;

import org.jetbrains.annotations.NotNull;

public class PhpForeachEndHostInstructionImpl extends PhpHostInstructionImpl {

  public PhpForeachEndHostInstructionImpl(@NotNull ForeachStatement foreachStatement) {
    super(foreachStatement);
  }

  @Override
  public String toString() {
    return super.toString() + " FOREACH BODY END";
  }
}
