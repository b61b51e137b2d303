/*
 * Works out whether one named PHP variable holds an empty or a non-empty array, given a branch
 * condition and whether that condition held. performDFA recognises three shapes: empty($v), the
 * bare variable used as a truth test, and a comparison of count($v) with an integer literal. Any
 * other condition goes to the base analyzer. For a count comparison, the operator is first
 * mirrored when count() is on the right, then inverted when the condition is false, and getState
 * then maps the operator and literal to a state. The and and or methods combine operand states
 * through merge, which keeps the tracked variable's state only when the combined outcome forces
 * both operands' outcomes.
 */
package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.google.common.primitives.Ints;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.dfa.PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opEQUAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opGREATER;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opGREATER_OR_EQUAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opIDENTICAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opLESS;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opLESS_OR_EQUAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opNOT_EQUAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opNOT_IDENTICAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.tsCOMPARE_EQUALITY_OPS;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

public class PhpArrayEmptinessConditionDfaAnalyzer
  extends PhpConditionDFAnalyzer<PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState>> {
  /**
   * Name of the tracked variable; every match against it goes through
   * PhpLangUtil.equalsVariableNames.
   */
  private final CharSequence myVariableName;
  /**
   * Each pair holds an operator and its logical negation. invert searches both members of a pair,
   * so one pair covers both directions; for example, opLESS inverts to opGREATER_OR_EQUAL.
   */
  private static final List<Pair<IElementType, IElementType>> INVERTED_OPERATORS =
    List.of(Pair.create(opGREATER, opLESS_OR_EQUAL),
            Pair.create(opGREATER_OR_EQUAL, opLESS),
            Pair.create(opIDENTICAL, opNOT_IDENTICAL),
            Pair.create(opEQUAL, opNOT_EQUAL));


  public PhpArrayEmptinessConditionDfaAnalyzer(CharSequence name) {
    myVariableName = name;
  }

  @NotNull
  @Override
  public PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> and(@NotNull PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> leftOperand,
                                                                                      @NotNull PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> rightOperand,
                                                                                      boolean result) {
    // A true conjunction means both operands were true, so a fact derived for the tracked variable
    // on either side still holds; a false one proves neither side, and merge gives UNKNOWN.
    PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> state = merge(leftOperand, rightOperand, result);
    return state;
  }

  @NotNull
  @Override
  public PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> or(@NotNull PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> leftOperand,
                                                                                     @NotNull PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> rightOperand,
                                                                                     boolean result) {
    // A disjunction is only conclusive when it is false, because then both operands were false;
    // passing !result makes merge keep the tracked state in exactly that case.
    PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> state = merge(leftOperand, rightOperand, !result);
    return state;
  }

  private PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> merge(PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> leftOperand,
                                                                                         PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> rightOperand,
                                                                                         boolean result) {
    //Takes precedence over other variables only if result == true
    if (result) {
      // The left operand is checked first, so when both operands name the tracked variable, the
      // left state wins.
      if (PhpLangUtil.equalsVariableNames(leftOperand.getVariableName(), myVariableName)) {
        return leftOperand;
      }
      if (PhpLangUtil.equalsVariableNames(rightOperand.getVariableName(), myVariableName)) {
        return rightOperand;
      }
    }
    // The fallback state carries the left operand's name even when that name is not the tracked
    // variable.
    return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<>(leftOperand.getVariableName(),
                                                                  PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.UNKNOWN);
  }

  /**
   * Only a Variable element whose name matches counts; null and any other element type return
   * false.
   */
  protected boolean sameElement(PsiElement element) {
    return element instanceof Variable && PhpLangUtil.equalsVariableNames(((Variable)element).getName(), myVariableName);
  }

  @Override
  public PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> getEmpty() {
    // A neutral state that asserts nothing about emptiness (UNKNOWN).
    return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<>("", PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.UNKNOWN);
  }

  @NotNull
  @Override
  public PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> performDFA(@Nullable PsiElement condition, boolean result) {
    // Only the first argument of empty() is examined. A true empty($a) gives EMPTY and a false one
    // gives NOT_EMPTY. A missing first argument yields null, which sameElement rejects.
    if (condition instanceof PhpEmpty) {
      PhpExpression element = ArrayUtil.getFirstElement(((PhpEmpty)condition).getVariables());
      if (sameElement(element)) {
        return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<>(myVariableName, result
                                                                                      ? PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.EMPTY
                                                                                      : PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.NOT_EMPTY);
      }
    }

    // A binary expression that is not a recognisable count() comparison returns null here and
    // falls through to the later checks.
    if (condition instanceof BinaryExpression) {
      PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState> state =
        tryGetStateFromCountCallComparison(((BinaryExpression)condition),result);
      if (state != null) {
        return state;
      }
    }

    // The variable used directly as a condition, as in if ($a), is read as NOT_EMPTY when it holds
    // and EMPTY otherwise.
    if (sameElement(condition)) {
      return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<>(myVariableName, result
                                                                                    ? PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.NOT_EMPTY
                                                                                    : PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.EMPTY);
    }

    // Every other condition shape is handled by the base analyzer.
    return super.performDFA(condition, result);
  }

  @Nullable
  @Override
  protected PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> performDFAFromBooleanComparison(PsiElement left,
                                                                                                                     PsiElement right,
                                                                                                                     IElementType operationType,
                                                                                                                     boolean result) {
    // When the helper reports a strict comparison with true for this operator and outcome, no
    // state is derived and null is returned instead of the base handling.
    if (PhpDfaBaseStateConditionDFAnalyzer.strictComparisonWithTrue(right, operationType, result)) {
      return null;
    }

    return super.performDFAFromBooleanComparison(left, right, operationType, result);
  }

  @Nullable
  private PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState> tryGetStateFromCountCallComparison(
    BinaryExpression condition,
    boolean result) {
    PsiElement left = condition.getLeftOperand();
    PsiElement right = condition.getRightOperand();
    // If both operands are count calls on the tracked variable, the left one is used.
    PsiElement countCall = getCountCall(left, right);
    if (countCall != null) {
      PsiElement sizeToCompare = left == countCall ? right : left;
      // The other operand must be a number literal token; a variable or constant compared with
      // count() gives no state.
      if (isOfType(sizeToCompare, PhpElementTypes.NUMBER)) {
        IElementType operation = condition.getOperationType();
        // When count() is on the right, ordering operators are flipped so the expression reads as
        // count() OP size, for example "0 < count($a)" becomes count($a) > 0 by mirroring the
        // operator.
        if (countCall != left && !tsCOMPARE_EQUALITY_OPS.contains(operation)) operation = mirror(operation);
        // A false condition is handled by negating the operator. For example, a false count($a) >
        // 0 becomes count($a) <= 0, which getState maps to EMPTY.
        if (!result) operation = invert(operation);
        // tryParse returns null for text that is not a plain decimal int, such as "1.5" or a value
        // that overflows int, and no state is derived then.
        Integer size = Ints.tryParse(sizeToCompare.getText());
        PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState state = size != null ? getState(operation, size) : null;
        if (state != null) {
          return new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<>(myVariableName, state);
        }
      }
    }
    return null;
  }

  private PsiElement getCountCall(PsiElement left, PsiElement right) {
    // The left operand is tried first.
    return isCountCall(left) ? left : isCountCall(right) ? right : null;
  }

  private boolean isCountCall(PsiElement element) {
    if (element instanceof FunctionReference) {
      // Every resolve target must be a function whose fully qualified name equals \count, and the
      // call's first argument must be the tracked variable itself.
      boolean isCountCall =
        Arrays.stream(((FunctionReference)element).multiResolve(false))
              .map(ResolveResult::getElement)
              .allMatch(e -> e instanceof Function && PhpLangUtil.equalsFunctionNames(((Function)e).getFQN(), "\\count"));
      if (isCountCall) {
        if (sameElement(((FunctionReference)element).getParameter(0))) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns the pair partner of the operator. Operators missing from the table come back
   * unchanged.
   */
  public static IElementType invert(IElementType operation) {
    Pair<IElementType, IElementType> pair =
      ContainerUtil.find(INVERTED_OPERATORS, p -> p.first == operation || p.second == operation);

    return pair != null
           ? pair.first == operation ? pair.second : pair.first
           : operation;
  }

  /**
   * Swaps the direction of ordering operators so that "0 < count($a)" can be read as count($a) >
   * 0; all other operators pass through unchanged.
   */
  private static IElementType mirror(IElementType operation) {
    if (operation == opGREATER) return opLESS;
    if (operation == opLESS) return opGREATER;
    if (operation == opGREATER_OR_EQUAL) return opLESS_OR_EQUAL;
    if (operation == opLESS_OR_EQUAL) return opGREATER_OR_EQUAL;
    return operation;
  }

  /**
   * Returns null when the operator and size leave both outcomes possible. Worked cases: > 0 gives
   * NOT_EMPTY; >= 1 gives NOT_EMPTY; >= 0 gives null; < 0 and <= 0 give EMPTY; == 3 gives
   * NOT_EMPTY; == 0 gives EMPTY; != 0 gives NOT_EMPTY; != 3 gives null.
   */
  @Nullable
  private static PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState getState(IElementType operation, int size) {
    if (operation == opGREATER && size >= 0)
      return PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.NOT_EMPTY;

    if (operation == opGREATER_OR_EQUAL && size > 0)
      return PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.NOT_EMPTY;

    if ((operation == opLESS || operation == opLESS_OR_EQUAL) && size <= 0)
      return PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.EMPTY;

    if ((operation == opEQUAL || operation == opIDENTICAL) && size > 0)
      return PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.NOT_EMPTY;

    if ((operation == opEQUAL || operation == opIDENTICAL) && size <= 0)
      return PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.EMPTY;

    if ((operation == opNOT_EQUAL || operation == opNOT_IDENTICAL) && size == 0)
      return PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.NOT_EMPTY;

    return null;
  }
}
