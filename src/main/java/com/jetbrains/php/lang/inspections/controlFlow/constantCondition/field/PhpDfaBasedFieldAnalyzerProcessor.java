/*
 * Tracks the data-flow state of one object field reached through a variable, such as $obj->prop,
 * keyed as the variable's name, a dot and the field name. computeFieldName builds that key. The
 * outer processor compares names against its anchor's key, and createAnalyzer passes the anchor to
 * the nested analyzer. That analyzer visits only field references equivalent to the anchor and
 * turns each into a state under the same key. With no anchor, any field reference is accepted.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.field;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpInitialDfaBasedTypeStateAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDfaBasedFieldAnalyzerProcessor extends PhpInitialDfaBasedTypeStateAnalyzer<PhpVariableDfaState> {
  public PhpDfaBasedFieldAnalyzerProcessor(boolean reverseBinaryExpression) {
    super(reverseBinaryExpression);
  }

  @Override
  protected boolean sameVariableName(CharSequence name) {
    // A null anchor matches any name; otherwise the name must equal the anchor's key, so the same
    // field reached through another variable does not match.
    return myAnchor == null || name.equals(computeFieldName((FieldReference)myAnchor));
  }

  @Override
  protected final @NotNull PhpDfaBaseStateConditionDFAnalyzer createAnalyzer(boolean stopOnNegations) {
    return new PhpFieldDfaBaseStateConditionDFAnalyzer(myAnchor != null ? (FieldReference)myAnchor : null, myGlobal, stopOnNegations,
                                                       myReverseBinaryExpression);
  }

  /**
   * Returns null when the object is not a plain variable, for example a call result or a chained
   * access, so such references get no key; for $user->id the key is the variable's name, a dot,
   * then id.
   */
  public static @Nullable String computeFieldName(FieldReference field) {
    Variable variable = ObjectUtils.tryCast(field.getClassReference(), Variable.class);
    String fieldName = null;
    if (variable != null) {
      fieldName = variable.getName() + "." + field.getName();
    }
    return fieldName;
  }

  public static final class PhpFieldDfaBaseStateConditionDFAnalyzer extends PhpPreviousDfaBaseStateConditionDFAnalyzer {
    private final @Nullable FieldReference myFieldReference;

    public PhpFieldDfaBaseStateConditionDFAnalyzer(@Nullable FieldReference fieldReference, boolean global, boolean stopOnNegations,
                                                   boolean reverseBinaryExpression) {
      super(global, stopOnNegations, reverseBinaryExpression);

      myFieldReference = fieldReference;
    }

    @Override
    public @NotNull PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState createState(PsiElement element, PhpDfaBasedTypeState state) {
      // The cast relies on the element being a field reference, which needToProcessElement
      // requires; references without a key fall back to the unknown state.
      String fieldName = computeFieldName((FieldReference)element);
      if (fieldName != null) {
        PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState variableState =
          new PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState(fieldName, state);
        return variableState;
      }
      else {
        return createUnknownState();
      }
    }

    @Override
    protected boolean needToProcessElement(PsiElement elementToProcess) {
      // With no anchor every field reference is processed; with one, only references PhpPsiUtil
      // finds equivalent to it.
      return elementToProcess instanceof FieldReference &&
             (myFieldReference == null || PhpPsiUtil.areElementsEquivalent(elementToProcess, myFieldReference));
    }
  }
}
