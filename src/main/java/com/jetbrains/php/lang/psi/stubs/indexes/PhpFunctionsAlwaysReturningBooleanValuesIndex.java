/*
 * Collects the fully qualified names of non-method functions in a PHP file whose every reached
 * return yields a value the constant evaluator can determine. Such a function must also have no
 * yield and no visited exit point. collectValues filters the functions, and
 * alwaysReturningBooleanValues walks each one's control flow from its entry point. The names are
 * stored as a string set through EXTERNALIZER.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.util.Ref;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpFuncGetArgUsageProvider;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantEvaluator;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpFunctionsAlwaysReturningBooleanValuesIndex extends PhpFlatCollectionIndexBase<Collection<String>> {
  @NonNls
  public static final ID<Boolean, Collection<String>> KEY = ID.create("php.function.always.re");

  /**
   * Writes each name with the enumerator string descriptor and reads the collection back into a
   * HashSet.
   */
  public static final PhpCollectionExternalizer<String> EXTERNALIZER =
    new PhpCollectionExternalizer<>(EnumeratorStringDescriptor.INSTANCE, HashSet::new);

  @Override
  protected Collection<String> collectValues(@NotNull PhpFile file) {
    // Methods are dropped, and collecting into a set removes repeated names.
    return PhpFuncGetArgUsageProvider.findTopLevelFunctions(file)
      .filter(Predicate.not(Method.class::isInstance))
      .filter(PhpFunctionsAlwaysReturningBooleanValuesIndex::alwaysReturningBooleanValues)
      .map(PhpNamedElement::getFQN)
      .collect(Collectors.toSet());
  }

  private static boolean alwaysReturningBooleanValues(@NotNull Function function) {
    // Stays null until a return or yield is seen, so a function with neither ends up rejected.
    Ref<Boolean> alwaysReturnBoolean = new Ref<>();
    Ref<Boolean> ambiguous = new Ref<>(false);
    PhpControlFlowUtil.processSuccessors(function.getControlFlow().getEntryPoint(), true, new PhpInstructionProcessor() {
      @Override
      public boolean processReturnInstruction(PhpReturnInstruction instruction) {
        // Once one return is unknown, the flag stays FALSE and later known returns cannot reset
        // it. For example, return true followed by return $x leaves FALSE.
        if (alwaysReturnBoolean.get() != Boolean.FALSE) {
          alwaysReturnBoolean.set(PhpExpressionAlwaysConstantEvaluator.ConstantValue.fromValue(instruction.getArgument(), false) !=
                                  PhpExpressionAlwaysConstantEvaluator.ConstantValue.UNKNOWN);
        }
        return false;
      }

      @Override
      public boolean processYieldInstruction(PhpYieldInstruction instruction) {
        // A generator never qualifies, whatever its returns.
        alwaysReturnBoolean.set(Boolean.FALSE);
        return false;
      }

      @Override
      public boolean processExitPointInstruction(PhpExitPointInstruction instruction) {
        // Visiting the exit point instruction marks the function ambiguous, which rejects it
        // regardless of its returns.
        ambiguous.set(true);
        return false;
      }
    });
    return !ambiguous.get() && alwaysReturnBoolean.get() == Boolean.TRUE;
  }

  @Override
  public @NotNull ID<Boolean, Collection<String>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataExternalizer<Collection<String>> getValueExternalizer() {
    return EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // Adds this index's own offset to the base version, so a change in either one rebuilds the
    // stored data.
    return super.getVersion() + 3;
  }
}
