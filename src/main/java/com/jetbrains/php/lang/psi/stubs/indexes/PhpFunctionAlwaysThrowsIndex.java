/*
 * Marks a function whose control can leave it only by throwing. The exit point needs at least one
 * predecessor, and each predecessor must be a throw, or a catch-condition instruction whose result
 * is false.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;
import com.jetbrains.php.lang.psi.elements.Function;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpFunctionAlwaysThrowsIndex extends PhpCustomFunctionPredicateIndex {
  @Override
  public boolean accepts(@NotNull Function function) {
    Collection<PhpInstruction> exitPointPredecessors = function.getControlFlow().getExitPoint().getPredecessors();
    // An empty predecessor set is rejected here, because ContainerUtil.all would return true for
    // it.
    return !exitPointPredecessors.isEmpty()
           && ContainerUtil.all(exitPointPredecessors, instruction ->
             instruction instanceof PhpThrowInstruction || instruction instanceof PhpCatchConditionInstruction &&
             !((PhpCatchConditionInstruction)instruction).getResult());
  }
}
