/*
 * Infers the type of one array element by walking control-flow instructions. It reacts to writes
 * into the same array, to conditions, and to changes of the key itself. Writes to a different
 * literal key are skipped. A write to the exact key replaces any type gathered before it.
 * Conditions are delegated to a PhpArrayAccessTypeDFAnalyzer, and pairs of inverse conditions are
 * tracked so that seeing both branches yields mixed. Subclasses decide which array is meant and
 * build the analyzer.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionWithInversedEx;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpArrayAccessTypeAnalyzer extends PhpTypeAnalyzerProcessor {
  @Nullable
  private final PsiElement myKey;
  /**
   * Set once a write to the exact key, or a condition on it, has supplied the type; after that,
   * later same-key writes no longer reset the collected type.
   */
  private boolean myFoundExactArrayIndexType;
  /**
   * Becomes true the first time the key variable or key field is written, or read in a local-aware
   * way. From then on, conditions are analyzed with no key, because the key's value may differ at
   * that point.
   */
  protected boolean myKeyChanged = false;
  /**
   * Marks that the exact-key flag came from a write, so handlePreliminaryTraversalEnd can clear
   * it.
   */
  private boolean myWrittenExactArrayIndexType = false;

  /**
   * Inverse instructions of conditions that produced a type; meeting one of them later without a
   * type means both branches were seen.
   */
  private final Collection<PhpInstructionWithInversedEx> myDFAStatesConditionInstructions = new HashSet<>();
  /**
   * Inverse instructions of conditions that produced no type; a condition listed here cannot mark
   * the exact index as found.
   */
  private final Collection<PhpInstructionWithInversedEx> myInverseDFAStatesConditionInstructions = new HashSet<>();

  public PhpArrayAccessTypeAnalyzer(@Nullable PsiElement key) {
    myKey = key;
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    // Variable keys match by name, so $a[$i] watches accesses to $i until the first qualifying
    // one.
    if (!myKeyChanged && myKey instanceof Variable && PhpLangUtil.equalsVariableNames(instruction.getVariableName(), ((Variable)myKey).getName())) {
      PhpAccessInstruction.Access access = instruction.getAccess();
      if (access.isWrite() || access.isWriteRef() || ((PhpAccessInstructionImpl)instruction).isReadOrReadRefAccessLocalAware()) {
        myKeyChanged = true;
      }
    }
    return super.processAccessVariableInstruction(instruction);
  }

  @Override
  public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
    // Field keys such as $this->k match by PSI equivalence with the instruction anchor.
    if (!myKeyChanged && myKey instanceof FieldReference && PhpPsiUtil.areElementsEquivalent(instruction.getAnchor(), myKey)) {
      myKeyChanged = true;
    }
    return super.processAccessFieldByVariableInstruction(instruction);
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction curInstruction) {
    // Reads are ignored; only writes into the same array can change the element's type.
    if (isSameValue(curInstruction)) {
      if (curInstruction.getAccess().isWrite() || curInstruction.getAccess().isWriteRef()) {
        // Example: with myKey FOO and a write to $arr[BAR], both keys are constant names that
        // differ, so the write is skipped and true keeps traversal going.
        final String literalKey = getKey(curInstruction.getKey());
        String myLiteralKey = getKey(myKey);
        if (literalKey != null && myLiteralKey != null) {
          if (!sameLiteralKeys(literalKey, myLiteralKey))
            // Write to a different literal key doesn't affect this element
            return true;
        }
        // Instruction is also added if there's no processed key
        processAccessInstruction(curInstruction);

        // Write to the same key
        if (sameArrayKeys(curInstruction.getKey(), myKey)) {
          // On the first exact-key write, types gathered from non-exact matches are discarded, so
          // the written value replaces them rather than joining them.
          if (!myFoundExactArrayIndexType) {
            resetType();
          }

          myFoundExactArrayIndexType = myWrittenExactArrayIndexType = true;
          // Try to process again with set type
          return processAccessInstruction(curInstruction);
        }
      }
    }
    return true;
  }

  public static boolean sameArrayKeys(@Nullable PsiElement key, @Nullable PsiElement key1) {
    // A missing key, as in $a[] = x, never equals anything.
    if (key == null || key1 == null) {
      return false;
    }
    // Keys match when their text forms are equal or the elements are PSI-equivalent; for example,
    // two separate FOO constant references match by name.
    return sameLiteralKeys(getKey(key1), getKey(key)) || PhpPsiUtil.areElementsEquivalent(key, key1);
  }

  private static boolean sameLiteralKeys(@Nullable String key, @Nullable String key1) {
    return PhpLangUtil.equals(key, key1);
  }

  abstract protected boolean isSameValue(PhpArrayAccessInstruction instruction);

  @Override
  public boolean processConditionInstruction(PhpConditionInstruction instruction) {
    // A null key makes the analyzer accept any index of the array; see
    // PhpArrayAccessTypeDFAnalyzer.isSameElement.
    final PhpArrayAccessTypeDFAnalyzer analyzer = createAnalyzer(myKeyChanged ? null : myKey);
    PhpType type = analyzer.performDFA(instruction.getCondition(), instruction.getResult());

    if (!type.isEmpty()) {
      setType(type);
      ContainerUtil.addIfNotNull(myDFAStatesConditionInstructions, ((PhpConditionInstructionImpl)instruction).getInverseInstruction());
      if (analyzer.foundExactArrayIndex() && !myInverseDFAStatesConditionInstructions.contains(instruction)) {
        myFoundExactArrayIndexType = true;
      }
      // Returning false stops the traversal once the analyzer reports a complete type.
      return !analyzer.completeTypeComputed();
    }
    else {
      // Remembers the inverse so that, if it is met later with a type, it cannot claim the exact
      // index.
      ContainerUtil.addIfNotNull(myInverseDFAStatesConditionInstructions, ((PhpConditionInstructionImpl)instruction).getInverseInstruction());
      if (myDFAStatesConditionInstructions.contains(instruction)) {
        // We met both states, most probably they have different types, so we can only accept mixed
        setType(PhpType.MIXED);
      }
    }
    return true;
  }

  /**
   * A plain write replaces the element. A compound assignment such as $a[k] .= x, with the anchor
   * as its variable, only modifies it. Reads never replace it.
   */
  protected boolean elementOverwritten(PhpAccessInstruction.Access access, PsiElement anchor) {
    if (access.isWrite()) {
      final SelfAssignmentExpression expression =
        ObjectUtils.tryCast(anchor.getParent(), SelfAssignmentExpression.class);
      if (expression == null || expression.getVariable() != anchor) {
        // Plain write, not a self-assignment to this element
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
    // Runs the end-of-traversal adjustment before the base class handles the entry point.
    handlePreliminaryTraversalEnd();
    return super.processEntryPointInstruction(instruction);
  }

  protected void handlePreliminaryTraversalEnd() {
    if (myWrittenExactArrayIndexType) {
      // The exact index was written during traversal, so it doesn't count as found
      myFoundExactArrayIndexType = false;
    }
  }

  @NotNull
  abstract protected PhpArrayAccessTypeDFAnalyzer createAnalyzer(@Nullable PsiElement key);

  public boolean foundExactArrayIndexType() {
    return myFoundExactArrayIndexType;
  }

  /**
   * A ConstantReference key yields its constant name, any other element yields its
   * PhpCodeInsightUtil.toString form, and null yields null.
   */
  @Nullable
  public static String getKey(@Nullable final PsiElement value) {
    return value == null ? null :
           value instanceof ConstantReference ? ((ConstantReference)value).getName() : PhpCodeInsightUtil.toString(value);
  }
}
