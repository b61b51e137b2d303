package com.jetbrains.php.lang.inspections.controlFlow.constantCondition;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpAmbiguousCompositeTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

/**
 * The condition analyzer the "previous condition" processors use: it works out the state a condition
 * establishes for the element they track (a variable, field, array access, constant, call ...), so it can
 * be compared with the state of an earlier condition.
 * <ul>
 *   <li>with reverseBinaryExpression the operands of a comparison are read swapped ("0 < $a" as "$a > 0"),
 *   so the tracked element may stand on either side;</li>
 *   <li>a failed instanceof gives a "not instanceof" state;</li>
 *   <li>the dependency checkers tell which instructions may change what the state depends on; the
 *   processor that made the analyzer hands them on;</li>
 *   <li>preserveStatesInAmbiguousStates() keeps both operand states of an ambiguous merge (a true "||", a
 *   false "&&") instead of collapsing them to AMBIGUOUS.</li>
 * </ul>
 */
public class PhpPreviousDfaBaseStateConditionDFAnalyzer extends PhpDfaBaseStateConditionDFAnalyzer {
  private final boolean myReverseBinaryExpression;
  /**
   * Checkers accumulate over calls and are never cleared.
   */
  private final Collection<Function<PhpInstruction, Boolean>> myDependencyCheckers = new ArrayList<>();
  private boolean myPreserveStatesInAmbiguousStates;

  public PhpPreviousDfaBaseStateConditionDFAnalyzer(boolean global, boolean stopOnNegations, boolean reverseBinaryExpression) {
    super(global, stopOnNegations);
    myReverseBinaryExpression = reverseBinaryExpression;
  }

  public void addDependencyCheckers(@Nullable Collection<Function<PhpInstruction, Boolean>> checkers) {
    if (checkers != null) myDependencyCheckers.addAll(checkers);
  }

  public @NotNull Collection<Function<PhpInstruction, Boolean>> getDependencyCheckers() {
    // Read-only, so a processor can hand the checkers on without changing this analyzer.
    return Collections.unmodifiableCollection(myDependencyCheckers);
  }

  /**
   * True when the instruction may change something the analyzed state depends on.
   */
  public boolean isDependencyInvalidatedBy(@NotNull PhpInstruction instruction) {
    for (Function<PhpInstruction, Boolean> checker : myDependencyCheckers) {
      // A checker may return null or false; only TRUE invalidates.
      if (Boolean.TRUE.equals(checker.apply(instruction))) return true;
    }
    return false;
  }

  public void preserveStatesInAmbiguousStates() {
    myPreserveStatesInAmbiguousStates = true;
  }

  public boolean isReverseBinaryExpression() {
    return myReverseBinaryExpression;
  }

  /**
   * The operator that keeps the meaning of a comparison when its operands are swapped: "<" and ">",
   * "<=" and ">=" trade places, the symmetric operators stay.
   */
  public static IElementType invertNonSymmetricOperands(IElementType operationType) {
    // Used when operands are swapped: "0 < $a" is read with $a on the left, ">" and 0 on the
    // right.
    if (operationType == PhpTokenTypes.opLESS) return PhpTokenTypes.opGREATER;
    if (operationType == PhpTokenTypes.opGREATER) return PhpTokenTypes.opLESS;
    if (operationType == PhpTokenTypes.opLESS_OR_EQUAL) return PhpTokenTypes.opGREATER_OR_EQUAL;
    if (operationType == PhpTokenTypes.opGREATER_OR_EQUAL) return PhpTokenTypes.opLESS_OR_EQUAL;
    return operationType;
  }

  @Override
  protected PhpVariableDfaState computeStateFromConditionalGuard(PsiElement left, PsiElement right, IElementType operationType, boolean result) {
    if (myReverseBinaryExpression) {
      // Both the operands and the operator are swapped, so the base class always sees the tracked
      // element on the left with the same meaning.
      return super.computeStateFromConditionalGuard(right, left, invertNonSymmetricOperands(operationType), result);
    }
    return super.computeStateFromConditionalGuard(left, right, operationType, result);
  }

  @Override
  protected @Nullable PhpDfaBasedTypeState getInstanceofTypeState(BinaryExpression binaryExpression, boolean result) {
    // Only the failed branch differs from the base analyzer.
    if (result) return super.getInstanceofTypeState(binaryExpression, true);
    ClassReference classReference = ObjectUtils.tryCast(binaryExpression.getRightOperand(), ClassReference.class);
    // When the right operand is not a class reference, the failed instanceof yields no state.
    return classReference != null ? new PhpNotInstanceofTypeState(getInstanceofTypeState(classReference)) : null;
  }

  @Override
  protected PhpVariableDfaState createState(PhpVariableDfaState merge, boolean ambiguousResult) {
    // An UNKNOWN merge still collapses as in the base class. A state that is already composite is
    // not wrapped a second time.
    if (ambiguousResult && myPreserveStatesInAmbiguousStates && merge.getState() != PhpDfaBasedTypeState.UNKNOWN) {
      PhpDfaBasedTypeState state = merge.getState() instanceof PhpAmbiguousCompositeTypeState
                                   ? merge.getState() : new PhpAmbiguousCompositeTypeState(merge.getState());
      return new PhpVariableDfaState(merge.getVariableName(), state);
    }
    return super.createState(merge, ambiguousResult);
  }

  /**
   * The value is not an instance of the class of the wrapped instanceof state (a failed instanceof, or the
   * classes caught by the earlier catch clauses).
   */
  public static class PhpNotInstanceofTypeState extends PhpDfaBasedTypeState {
    public final @NotNull PhpDfaDelegateBasedTypeState.PhpInstanceofTypeState myState;

    public PhpNotInstanceofTypeState(@NotNull PhpDfaDelegateBasedTypeState.PhpInstanceofTypeState state) {
      // The name is the wrapped state's name with "NOT " in front.
      super("NOT " + state.getName());
      myState = state;
    }

    @Override
    public boolean isNegated() {
      return true;
    }

    @Override
    public boolean is(PhpDfaBasedTypeState state) {
      // "not instanceof A" is "not instanceof B" when the instanceof state A is B.
      return super.is(state) || state instanceof PhpNotInstanceofTypeState && myState.is(((PhpNotInstanceofTypeState)state).myState);
    }

    @Override
    public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes,
                             MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // A state this one "is" also covers it; anything else falls back to the base rule.
      return is(state) || super.coveredBy(project, state, checkTypes, skippedStates);
    }

    @Override
    public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes,
                              MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // exclusion is mutual: the instanceof state knows when a "not instanceof" contradicts it
      if (state instanceof PhpDfaDelegateBasedTypeState.PhpInstanceofTypeState) {
        // "not instanceof A" is contradicted by an instanceof state that is A.
        return myState.is(state) || state.excludedBy(project, this, checkTypes, skippedStates);
      }
      return super.excludedBy(project, state, checkTypes, skippedStates);
    }
  }
}
