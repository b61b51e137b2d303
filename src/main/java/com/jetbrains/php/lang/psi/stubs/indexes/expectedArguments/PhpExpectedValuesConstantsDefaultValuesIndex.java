/*
 * Supplies the constants-default-values base with a converter and a name, storing expected
 * arguments under each constant's FQN. It converts arrays with the same helper as the return
 * values index and writes through the same externalizer, so both indexes store values in one
 * format.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.psi.PsiElement;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

// this index collects expected arguments computed from array default values of constants
public class PhpExpectedValuesConstantsDefaultValuesIndex extends PhpConstantsDefaultValuesIndexBase<Collection<PhpExpectedFunctionArgument>> {
  @NonNls
  public static final ID<String, Collection<PhpExpectedFunctionArgument>> KEY = ID.create("php.constants.default.expected.arguments");

  @Override
  public @NotNull ID<String, Collection<PhpExpectedFunctionArgument>> getName() {
    return KEY;
  }

  /**
   * Only array defaults contribute, converted at index 0 with the flag false. For example, a
   * constant `X = [1, 2]` adds two arguments under `X`'s FQN, while a scalar default adds nothing.
   */
  @Override
  protected void addComputedArguments(Map<String, Collection<PhpExpectedFunctionArgument>> map, PhpNamedElement value, PsiElement defaultValue) {
    if (defaultValue instanceof ArrayCreationExpression) {
      for (PhpExpectedFunctionArgument argument : PhpExpectedReturnValuesIndex.createExpectedArgumentsFromArray(0, defaultValue, false)) {
        map.computeIfAbsent(value.getFQN(), key -> new ArrayList<>()).add(argument);
      }
    }
  }

  @Override
  public @NotNull DataExternalizer<Collection<PhpExpectedFunctionArgument>> getValueExternalizer() {
    return PhpExpectedFunctionArgumentsIndex.VALUE_EXTERNALIZER;
  }

  /**
   * Adding to the base version means that a version change in the base also rebuilds this index.
   */
  @Override
  public int getVersion() {
    return super.getVersion() + 2;
  }
}
