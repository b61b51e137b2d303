/*
 * Base contract: turns one condition instruction into an analysis value of type E.
 */
package com.jetbrains.php.codeInsight.dataFlow;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;

import org.jetbrains.annotations.NotNull;

public abstract class PhpDFAnalyzer<E> {
  public abstract E performDFA(@NotNull PhpConditionInstruction instruction);
}
