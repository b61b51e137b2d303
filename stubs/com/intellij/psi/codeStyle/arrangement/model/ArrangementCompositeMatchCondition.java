// Stand-in for the IDE platform's ArrangementCompositeMatchCondition: a condition that holds when all its operands hold.
package com.intellij.psi.codeStyle.arrangement.model;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

public class ArrangementCompositeMatchCondition implements ArrangementMatchCondition {
  private final Set<ArrangementMatchCondition> myOperands = new LinkedHashSet<>();

  public @NotNull ArrangementCompositeMatchCondition addOperand(@NotNull ArrangementMatchCondition condition) {
    myOperands.add(condition);
    return this;
  }

  public @NotNull Set<ArrangementMatchCondition> getOperands() { return myOperands; }

  @Override
  public String toString() { return myOperands.toString(); }
}
