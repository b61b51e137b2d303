/*
 * Tracks data-flow type states for PHP cast expressions, keying each state on the argument info
 * that PhpStateArgumentInfo derives from a UnaryExpression rather than on a plain variable. The
 * processor builds a PhpTypeCastDfaBaseStateConditionDFAnalyzer around its anchor. That analyzer
 * processes only unary expressions whose argument name matches the anchor's, decided by
 * sameElements, and wraps each state it creates in a PhpTypeCastDfaState that carries the info
 * along. The global flag is passed unchanged into every info lookup, so anchor and candidate are
 * always compared under the same mode.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.cast;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpInitialDfaBasedTypeStateAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpVariableDfaStateWithInfo;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import org.jetbrains.annotations.NotNull;

/**
 * State processor for type cast elements
 * {@link com.jetbrains.php.lang.psi.elements.UnaryExpression} will use as anchor
 *
 * @see PhpTypeCastDfaBaseStateConditionDFAnalyzer
 */
public class PhpDfaBasedTypeCastAnalyzerProcessor extends
                                                  PhpInitialDfaBasedTypeStateAnalyzer<PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> {

  public PhpDfaBasedTypeCastAnalyzerProcessor(boolean reverseBinaryExpression) {
    super(reverseBinaryExpression);
  }

  @Override
  protected @NotNull PhpConditionDFAnalyzer<PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> createAnalyzer(boolean stopOnNegations) {
    // ObjectUtils.tryCast yields null when the anchor is absent or is not a UnaryExpression, so
    // the analyzer may hold a null cast. The reverse-binary and global flags come from this
    // processor's inherited fields.
    return new PhpTypeCastDfaBaseStateConditionDFAnalyzer(ObjectUtils.tryCast(myAnchor, UnaryExpression.class), stopOnNegations, myReverseBinaryExpression,
                                                          myGlobal);
  }

  /**
   * Override to create state from a element with {@link #PhpTypeCastDfaBaseStateConditionDFAnalyzer unary expression}
   *
   * @see PhpDfaBaseStateConditionDFAnalyzer#createState(PsiElement, PhpDfaBasedTypeState)
   */
  static public final class PhpTypeCastDfaBaseStateConditionDFAnalyzer extends
                                                                       PhpPreviousDfaBaseStateConditionDFAnalyzer {
    private final UnaryExpression myTypeCast;

    public PhpTypeCastDfaBaseStateConditionDFAnalyzer(UnaryExpression typeCast,
                                                      boolean stopOnNegations,
                                                      boolean reverseBinaryExpression,
                                                      boolean global) {
      super(global, stopOnNegations, reverseBinaryExpression);
      myTypeCast = typeCast;
    }

    @Override
    public @NotNull PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState createState(PsiElement element, PhpDfaBasedTypeState state) {
      // Elements that yield no argument info fall back to createUnknownState(). Otherwise the
      // state is named by the info's argument name and keeps the info so getInfo() can return it.
      PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(element, myGlobal);
      PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState analyzerState =
        info != null ? new PhpTypeCastDfaState(info.getArgumentName(), state, info) : createUnknownState();
      return analyzerState;
    }

    @Override
    protected boolean needToProcessElement(PsiElement elementToProcess) {
      // Matching is by argument name, not PSI identity, so two separate cast expressions over the
      // same argument are processed as one tracked value.
      return sameElements(myTypeCast, elementToProcess, myGlobal);
    }
  }

  /**
   * A null argument info for the reference matches no unary expression, so a reference that
   * yields no info is never merged with the states of other casts.
   */
  static public boolean sameElements(UnaryExpression myReference, PsiElement elementToProcess, boolean global) {
    if (elementToProcess instanceof UnaryExpression) {
      // Info is rebuilt for both sides on every call, using the same global flag. For example, if
      // both expressions yield argument name "x", the result is true even though they are distinct
      // elements.
      PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(elementToProcess, global);
      PhpStateArgumentInfo myInfo = PhpStateArgumentInfo.tryCreateInfo(myReference, global);
      return info != null && myInfo != null && info.getArgumentName().equals(myInfo.getArgumentName());
    }
    return false;
  }

  public static class PhpTypeCastDfaState extends PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState implements PhpVariableDfaStateWithInfo {
    public final PhpStateArgumentInfo myInfo;

    public PhpTypeCastDfaState(CharSequence variableName,
                               PhpDfaBasedTypeState state,
                               PhpStateArgumentInfo info) {
      super(variableName, state);
      myInfo = info;
    }

    @Override
    public PhpStateArgumentInfo getInfo() {
      return myInfo;
    }

    @Override
    public PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState> copy(PhpDfaBasedTypeState state) {
      // Only the type state is replaced; the name and info are kept, so a copied state still
      // answers getInfo() with the original info.
      return new PhpTypeCastDfaState(getVariableName(), state, myInfo);
    }
  }
}
