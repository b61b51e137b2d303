/*
 * Marks a function as never throwing only when its control flow holds no throw, catch-condition,
 * function call or constructor call instruction, so any call at all disqualifies it.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConstructorCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;
import com.jetbrains.php.lang.psi.elements.Function;

import org.jetbrains.annotations.NotNull;

public class PhpFunctionNeverThrowsIndex extends PhpCustomFunctionPredicateIndex {
  @Override
  public boolean accepts(@NotNull Function function) {
    // A body of plain assignments and returns passes, and so does an empty instruction list. A
    // single strlen() call fails, because the called code is not inspected.
    return !ContainerUtil.exists(
      function.getControlFlow().getInstructions(),
      (PhpInstruction instruction) ->
        instruction instanceof PhpThrowInstruction ||
        instruction instanceof PhpCatchConditionInstruction ||
        instruction instanceof PhpCallInstruction ||
        instruction instanceof PhpConstructorCallInstruction
    );
  }
}
