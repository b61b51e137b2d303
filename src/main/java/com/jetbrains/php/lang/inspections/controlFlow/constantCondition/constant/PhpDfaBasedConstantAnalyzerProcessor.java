/*
 * Tracks data-flow type states for PHP constant references, naming each state by the constant's
 * FQN signed with PhpTypeSignatureKey.CONSTANT. With an anchor, only references equivalent to it
 * are processed and only its signed name matches. With no anchor, every ConstantReference is
 * processed, though the signed names of built-in constants never match.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition.constant;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpInitialDfaBasedTypeStateAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDfaBasedConstantAnalyzerProcessor extends PhpInitialDfaBasedTypeStateAnalyzer<PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> {

  public PhpDfaBasedConstantAnalyzerProcessor(boolean reverseBinaryExpression) {
    super(reverseBinaryExpression);
  }

  @Override
  protected boolean sameVariableName(CharSequence name) {
    // Each built-in constant is converted to an FQN and signed the same way before comparing, so a
    // built-in is rejected before the anchor check. With no anchor, any other name is accepted.
    if (ContainerUtil.exists(PhpLangUtil.BUILT_IN_CONSTANTS, constant -> computeConstantName(PhpLangUtil.toFQN(constant)).contentEquals(name))) return false;
    return myAnchor == null || name.equals(computeConstantName((ConstantReference)myAnchor));
  }

  public static @NotNull String computeConstantName(ConstantReference constantReference) {
    // Signing the FQN rather than the short name lets references that resolve to the same FQN
    // share one state name.
    return computeConstantName( constantReference.getFQN());
  }

  private static @NotNull String computeConstantName(final @Nullable String fqn) {
    return PhpTypeSignatureKey.CONSTANT.sign(fqn);
  }

  @Override
  protected @NotNull PhpConditionDFAnalyzer<PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> createAnalyzer(boolean stopOnNegations) {
    // A null anchor gives an analyzer with no reference, which then processes every
    // ConstantReference.
    return new PhpConstantDfaBaseStateConditionDFAnalyzer(myAnchor != null ?  (ConstantReference)myAnchor : null, myGlobal,
                                                          stopOnNegations, myReverseBinaryExpression);
  }

  /**
   * Override to create state from a element with {@link #PhpConstantDfaBaseStateConditionDFAnalyzer reference}
   *
   * @see PhpDfaBaseStateConditionDFAnalyzer#createState(PsiElement, PhpDfaBasedTypeState)
   */
  static public final class PhpConstantDfaBaseStateConditionDFAnalyzer extends PhpPreviousDfaBaseStateConditionDFAnalyzer {
    private final @Nullable ConstantReference myConstantReference;

    public PhpConstantDfaBaseStateConditionDFAnalyzer(@Nullable ConstantReference fieldReference,
                                                      boolean global,
                                                      boolean stopOnNegations,
                                                      boolean reverseBinaryExpression) {
      super(global, stopOnNegations, reverseBinaryExpression);
      myConstantReference = fieldReference;
    }

    @Override
    public @NotNull PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState createState(PsiElement element, PhpDfaBasedTypeState state) {
      // The cast is unchecked, so any element passed here must be a ConstantReference. Unlike the
      // cast analyzer, there is no unknown-state fallback.
      return new PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState(computeConstantName((ConstantReference) element), state);
    }

    @Override
    protected boolean needToProcessElement(PsiElement elementToProcess) {
      // A reference is compared with the anchor through PhpPsiUtil.areElementsEquivalent rather
      // than by reference identity.
      return elementToProcess instanceof ConstantReference &&
             (myConstantReference == null || PhpPsiUtil.areElementsEquivalent(elementToProcess, myConstantReference));
    }
  }
}
