/*
 * Re-runs constant analysis from an earlier point in the flow for one ConstantReference, reusing
 * the constant analyzer and naming states by signed FQN. For constants listed in
 * MIN_CONSTANTS_VALUES, it also builds a lower-bound range state tied to the reference's
 * access-constant instruction, and getState composes that with the state the superclass computes.
 * createFromVariableName turns a signed name back into a processor by finding a matching reference
 * inside a condition. createProcessor clones the processor for a narrower range.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.constant;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessConstantInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpRangeCheckDfaBasedTypeState;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPreviousConstantDfaAnalyzerProcessor extends PhpPreviousDfaAnalyzerProcessor {

  /**
   * This stays null unless the constant has an entry in MIN_CONSTANTS_VALUES and the reference has
   * a PhpAccessConstantInstruction in control flow.
   */
  private PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> myConstantPredefinedState = null;

  public PhpPreviousConstantDfaAnalyzerProcessor(final Project project,
                                                 @Nullable final String argumentName,
                                                 final @NotNull ConstantReference reference,
                                                 boolean stopOnNegations,
                                                 TextRange outerTextRange,
                                                 final PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                 boolean global) {
    super(project, reference.getName(), argumentName, stopOnNegations, outerTextRange, reference, currentState, global);

    // The lookup uses the reference's FQN, including the leading backslash that the map keys
    // carry. For example, a reference with FQN \PHP_MAJOR_VERSION gets a GREATER_EQ 0 state, while
    // any unlisted constant gets none.
    Integer minValue = MIN_CONSTANTS_VALUES.get(reference.getFQN());
    if (minValue != null) {
      PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState state =
        new PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState(PhpRangeCheckDfaBasedTypeState.Operand.GREATER_EQ, minValue);
      PhpAccessConstantInstruction instruction = PhpControlFlowUtil.getInstruction(reference, PhpAccessConstantInstruction.class);
      // Without an access instruction the predefined state is not built, even when the constant
      // has a listed minimum.
      if (instruction != null) {
        myConstantPredefinedState =
          new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<>(computeVariableName(reference), state, instruction);
      }
    }
  }

  @Override
  protected boolean sameVariableName(CharSequence name) {
    // Unlike the constant analyzer, built-in constants are not excluded here. A null name never
    // matches once an anchor is set.
    return myAnchor == null || name != null && name.equals(PhpDfaBasedConstantAnalyzerProcessor.computeConstantName((ConstantReference)myAnchor));
  }

  @Override
  protected @NotNull PhpPreviousDfaBaseStateConditionDFAnalyzer createAnalyzer(boolean stopOnNegations) {
    return new PhpDfaBasedConstantAnalyzerProcessor.PhpConstantDfaBaseStateConditionDFAnalyzer((ConstantReference)myAnchor, myGlobal, stopOnNegations, false);
  }

  @Override
  public boolean sameElement(@Nullable PsiElement element) {
    return element instanceof ConstantReference

           && (myAnchor == null || PhpPsiUtil.areElementsEquivalent(element, myAnchor));
  }

  @Override
  protected PhpPreviousDfaAnalyzerProcessor createProcessor(TextRange outerRange) {
    // The clone keeps the same reference, argument name and current state, so the constructor
    // recomputes the predefined state for the new range.
    return new PhpPreviousConstantDfaAnalyzerProcessor(myProject, myArgumentName, (ConstantReference)myAnchor, myStopOnNegations,
                                                       outerRange, myCurrentState, myGlobal);
  }

  @Override
  protected CharSequence computeVariableName(PsiElement variable) {
    return PhpDfaBasedConstantAnalyzerProcessor.computeConstantName((ConstantReference)variable);
  }

  @Override
  public @Nullable PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> getState() {
    // The predefined lower bound is combined with the flow-derived state on every call. For a
    // constant with no entry, null is passed as the predefined state.
    return composeStates(myConstantPredefinedState, super.getState(), "combined with constant predefined state");
  }

  /**
   * Keys are fully qualified names with a leading backslash. Values are inclusive minimums that
   * become GREATER_EQ range states.
   */
  private static final Map<String, Integer> MIN_CONSTANTS_VALUES = Map.of(
    "\\PHP_VERSION_ID", 40000,
    "\\PHP_MAJOR_VERSION", 0,
    "\\PHP_MINOR_VERSION", 0,
    "\\PHP_RELEASE_VERSION", 0
  );

  public static boolean applicable(String name) {
    // This is true only for names carrying the CONSTANT signature, the form computeConstantName
    // produces.
    return PhpTypeSignatureKey.CONSTANT.isSigned(name);
  }

  static public PhpPreviousDfaAnalyzerProcessor createFromVariableName(final Project project,
                                                                       final String name,
                                                                       PsiElement condition,
                                                                       boolean stopOnNegations,
                                                                       TextRange outerTextRange,
                                                                       final PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> currentState,
                                                                       boolean global) {

    // The first two characters of the signed name are dropped and the rest is compared with each
    // reference's getFQN(). A name shorter than two characters throws
    // StringIndexOutOfBoundsException.
    String fqn = name.substring(2);
    ConstantReference fieldReference =
      ContainerUtil.find(PhpPsiUtil.findChildrenNonStrict(condition, ConstantReference.class), (child) -> fqn.equals(child.getFQN()));
    // This returns null when the condition holds no ConstantReference with that FQN. Otherwise the
    // first match found becomes the anchor and the FQN becomes argumentName.
    return fieldReference != null ? new PhpPreviousConstantDfaAnalyzerProcessor(project, fqn, fieldReference,
                                                                                stopOnNegations, outerTextRange,
                                                                                currentState, global)
      : null;
  }
}
