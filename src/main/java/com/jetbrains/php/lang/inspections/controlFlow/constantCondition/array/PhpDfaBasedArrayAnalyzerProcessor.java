/*
 * Tracks data-flow type states for single array elements instead of whole variables. Each element
 * is keyed by a name made of the array's argument name, a '#', and a text for the index.
 * computeArrayName builds that key, and both sameVariableName and the nested analyzer's
 * createState use it, so two accesses share a state only when their keys match. When an anchor
 * access is set, the nested analyzer takes only accesses equivalent to it. With no anchor, every
 * array access is taken and any name is accepted.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.array;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpInitialDfaBasedTypeStateAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.util.PhpStringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * States here are plain PhpVariableDfaState values whose names are element keys rather than
 * variable names.
 */
public class PhpDfaBasedArrayAnalyzerProcessor extends PhpInitialDfaBasedTypeStateAnalyzer<PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> {

  public PhpDfaBasedArrayAnalyzerProcessor(boolean reverseBinaryExpression) {
    super(reverseBinaryExpression);
  }

  @Override
  protected boolean sameVariableName(CharSequence name) {
    // A null anchor accepts every name; otherwise the name must equal the anchor's key, and since
    // that key can be null, an anchor without a key matches no name.
    return myAnchor == null || name.equals(computeArrayName((ArrayAccessExpression)myAnchor));
  }

  @Override
  protected final @NotNull PhpConditionDFAnalyzer<PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> createAnalyzer(boolean stopOnNegations) {
    // The anchor is passed down as is, so a null anchor leaves the nested analyzer unrestricted.
    return new PhpArrayDfaBaseStateConditionDFAnalyzer(myAnchor != null ? (ArrayAccessExpression)myAnchor : null, myGlobal, stopOnNegations,
                                                       myReverseBinaryExpression);
  }

  public static @Nullable String computeArrayName(ArrayAccessExpression arrayAccess) {
    ArrayIndex index = arrayAccess.getIndex();
    PhpPsiElement indexValue = index != null ? index.getValue() : null;
    return computeArrayName(arrayAccess.getValue(), indexValue);
  }

  /**
   * Either part may be null; the key is then null as well, which leaves the access untracked.
   */
  public static @Nullable String computeArrayName(@Nullable PsiElement value, @Nullable PhpPsiElement indexValue) {
    String valueInfoText = getValueInfoText(indexValue);
    PhpStateArgumentInfo variableInfo = PhpStateArgumentInfo.tryCreateInfo(value, false);
    // The key is formed only when both sides have a name; for a static index 0 it ends in "#0".
    return variableInfo != null && valueInfoText != null ? variableInfo.getArgumentName() + "#" + valueInfoText : null;
  }

  public static @Nullable String getValueInfoText(PsiElement indexValue) {
    // An index that yields argument info is named the same way as the array base.
    PhpStateArgumentInfo valueInfo = PhpStateArgumentInfo.tryCreateInfo(indexValue, false);
    if (valueInfo != null) {
      return valueInfo.getArgumentName();
    }
    else if (indexValue instanceof StringLiteralExpression && ((StringLiteralExpression)indexValue).isSingleQuote()) {
      String textWithChangedQuotes = PhpStringUtil.createTextWithChangedQuotes(indexValue.getText(), true);
      if (textWithChangedQuotes != null) {
        return textWithChangedQuotes;
      }
    }
    // Anything that neither yields argument info nor is a static literal gets no key.
    return isStaticIndexValue(indexValue) ? indexValue.getText() : null;
  }

  public static boolean isStaticIndexValue(PsiElement indexValue) {
    // Numbers and string literals count as static; nonConstantIndexValue treats every other index
    // as one that could hit any key.
    return PhpPsiUtil.isOfType(indexValue, PhpElementTypes.NUMBER) ||
           PhpPsiUtil.isOfType(indexValue, PhpTokenTypes.STRING_LITERAL) ||
           indexValue instanceof StringLiteralExpression;
  }

  public static final class PhpArrayDfaBaseStateConditionDFAnalyzer extends PhpPreviousDfaBaseStateConditionDFAnalyzer {
    private final @Nullable ArrayAccessExpression myArrayAccessExpression;

    public PhpArrayDfaBaseStateConditionDFAnalyzer(@Nullable ArrayAccessExpression anchor,
                                                   boolean global,
                                                   boolean stopOnNegations, boolean reverseBinaryExpression) {
      super(global, stopOnNegations, reverseBinaryExpression);
      myArrayAccessExpression = anchor;
    }

    @Override
    public @NotNull PhpVariableDfaState createState(PsiElement variable, PhpDfaBasedTypeState type) {
      // The cast requires an array access; one whose key cannot be built gets the unknown state
      // rather than a named one.
      String fieldName = computeArrayName((ArrayAccessExpression)variable);
      PhpVariableDfaState variableState = fieldName != null ? new PhpVariableDfaState(fieldName, type) : createUnknownState();
      return variableState;
    }

    @Override
    protected boolean needToProcessElement(PsiElement elementToProcess) {
      // Matching uses PhpPsiUtil.areElementsEquivalent rather than identity, so accesses other
      // than the anchor element itself can qualify.
      return elementToProcess instanceof ArrayAccessExpression &&
             (myArrayAccessExpression == null || PhpPsiUtil.areElementsEquivalent(elementToProcess, myArrayAccessExpression));
    }
  }
}
