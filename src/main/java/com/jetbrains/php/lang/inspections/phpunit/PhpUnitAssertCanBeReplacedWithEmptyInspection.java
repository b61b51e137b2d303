/*
 * Flags PHPUnit assertTrue and assertFalse calls whose condition is an emptiness test and offers
 * assertEmpty or assertNotEmpty instead. It overrides hooks of PhpUnitAssertInspectionBase:
 * isSupportedAssertType filters by the shared AssertType constants, and declareProblemType
 * inspects the argument bound to the first parameter. findEmptinessCheck recognises a
 * single-argument empty(), peels ! operators by flipping the asserted polarity, and normalises
 * comparisons before matching count($x) against a constant on either side. The quick fix keeps a
 * smart pointer to the checked expression and puts it in place of the first argument.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.dfa.PhpArrayEmptinessConditionDfaAnalyzer;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.PhpUnitReplaceAssertMethodReferenceQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitAssertCanBeReplacedWithEmptyInspection extends PhpUnitAssertInspectionBase {
  private static final String ASSERT_EMPTY = "assertEmpty";
  private static final String ASSERT_NOT_EMPTY = "assertNotEmpty";

  @Override
  protected boolean isSupportedAssertType(@NotNull final AssertType assertType) {
    // Identity comparison works because getAssertType returns the shared constant for any known
    // name.
    return assertType == AssertType.ASSERT_TRUE || assertType == AssertType.ASSERT_FALSE;
  }

  @Override
  protected Collection<String> getSpecializedAssertMethodNames() {
    return Arrays.asList(ASSERT_EMPTY, ASSERT_NOT_EMPTY);
  }

  @Override
  protected void declareProblemType(@NotNull MethodReference methodReference,
                                    @NotNull ProblemsHolder holder,
                                    @NotNull AssertType assertType) {
    // May be null when no argument maps to the first parameter; null matches no branch of
    // findEmptinessCheck, which then returns null.
    PsiElement parameter = PhpUnitAssertArrayHasKeyInspection.findArgumentWithMappedParamIndex(methodReference, 0);
    Pair<Boolean, PsiElement> emptinessCheck = findEmptinessCheck(parameter, assertType == AssertType.ASSERT_TRUE);
    if (emptinessCheck == null) {
      return;
    }
    // A true flag means the expression is asserted to be empty.
    String methodName = emptinessCheck.first ? ASSERT_EMPTY : ASSERT_NOT_EMPTY;
    registerProblem(holder, methodReference, PhpBundle.message("inspection.message.can.be.replaced.with.fail", methodName),
                    new PhpUnitReplaceWithAssertEmptyQuickFix(methodName, emptinessCheck.second));
  }

  /**
   * Finds an emptiness check from the given {@code parameter}.
   *
   * @param parameter      element to analyze
   * @param isAssertedTrue whether the {@code parameter} is asserted to be true
   * @return a pair of a flag telling whether the element is asserted to be empty and the element itself,
   * or {@code null} if nothing is found
   */
  private static Pair<Boolean, PsiElement> findEmptinessCheck(PsiElement parameter, boolean isAssertedTrue) {
    if (parameter instanceof PhpEmpty) {
      PhpExpression[] variables = ((PhpEmpty)parameter).getVariables();
      // Only an empty() with a single argument maps to a single emptiness assertion.
      if (variables.length == 1) {
        return Pair.create(isAssertedTrue, variables[0]);
      }
    }
    else if (parameter instanceof UnaryExpression && PhpPsiUtil.isOfType(((UnaryExpression)parameter).getOperation(), PhpTokenTypes.opNOT)) {
      // For example, assertFalse(!empty($a)) recurses with isAssertedTrue set to true and yields
      // assertEmpty($a).
      return findEmptinessCheck(((UnaryExpression)parameter).getValue(), !isAssertedTrue);
    }
    else if (parameter instanceof BinaryExpression) {
      // Comparison of a count() call with a constant; the operator is normalized to the asserted-true form.
      IElementType type = ((BinaryExpression)parameter).getOperationType();
      if (!isAssertedTrue) {
        // Inverting the operator turns an asserted-false comparison into an asserted-true one, so
        // the count checks below only handle the true form.
        type = PhpArrayEmptinessConditionDfaAnalyzer.invert(type);
      }
      PsiElement left = ((BinaryExpression)parameter).getLeftOperand();
      PsiElement right = ((BinaryExpression)parameter).getRightOperand();
      Pair<Boolean, PsiElement> emptinessCheckFromCountCall = findEmptinessCheckFromCountCall(left, right, type);
      if (emptinessCheckFromCountCall != null) {
        return emptinessCheckFromCountCall;
      }
      // This handles a constant on the left: the operands are swapped and the operator is
      // mirrored, so 0 < count($a) is checked like count($a) > 0.
      return findEmptinessCheckFromCountCall(right, left,
                                             PhpPreviousDfaBaseStateConditionDFAnalyzer.invertNonSymmetricOperands(type));
    }
    return null;
  }

  private static Pair<Boolean, PsiElement> findEmptinessCheckFromCountCall(PsiElement left, PsiElement right, IElementType tokenType) {
    // Null when no integer value is known for the compared operand, which ends this attempt.
    Integer value = PhpDfaDelegateBasedTypeState.getValue(right);
    if (value == null) {
      return null;
    }
    if (left instanceof FunctionReference && PhpCodeInsightUtil.isGlobalFunctionCallWithName((FunctionReference)left, "count")) {
      PsiElement[] arguments = ((FunctionReference)left).getParameters();
      // count() with a second argument, or with none, is not matched.
      if (arguments.length != 1) {
        return null;
      }
      // Each condition must be true exactly for a non-empty array: count != 0, count > 0 or any
      // negative bound, and count >= 1. For example, count($a) > 0 yields
      // assertNotEmpty($a).
      if ((tokenType == PhpTokenTypes.opNOT_IDENTICAL || tokenType == PhpTokenTypes.opNOT_EQUAL) && value == 0 ||
          tokenType == PhpTokenTypes.opGREATER && value <= 0 ||
          tokenType == PhpTokenTypes.opGREATER_OR_EQUAL && value == 1
        ) {
        return Pair.create(false, arguments[0]);
      }
      // These hold for an empty array; for example, count($a) === 0 or count($a) < 1 yields
      // assertEmpty($a).
      if ((tokenType == PhpTokenTypes.opIDENTICAL || tokenType == PhpTokenTypes.opEQUAL) && value == 0 ||
          tokenType == PhpTokenTypes.opLESS && value <= 1 ||
          tokenType == PhpTokenTypes.opLESS_OR_EQUAL && value <= 0
        ) {
        return Pair.create(true, arguments[0]);
      }
    }
    return null;
  }

  private static class PhpUnitReplaceWithAssertEmptyQuickFix extends PhpUnitReplaceAssertMethodReferenceQuickFix {
    /**
     * Held through a smart pointer so the expression can still be found if the file changes
     * between reporting and applying; the annotation allows the field in the preview copy.
     */
    @FileModifier.SafeFieldForPreview
    protected final SmartPsiElementPointer<PsiElement> myElementToCheckEmptiness;

    private PhpUnitReplaceWithAssertEmptyQuickFix(String name, PsiElement elementToCheckEmptiness) {
      super(name, 0);
      myElementToCheckEmptiness = SmartPointerManager.getInstance(elementToCheckEmptiness.getProject())
        .createSmartPsiElementPointer(elementToCheckEmptiness);
    }

    @Override
    protected PsiElement @Nullable [] createNewParameters(PsiElement @NotNull [] parameters) {
      // Copying leaves the caller's array untouched. Only slot 0 changes, so any message arguments
      // stay in place; getElement returns null if the pointed-to element no longer exists.
      PsiElement[] parametersCopy = ArrayUtil.copyOf(parameters);
      parametersCopy[0] = myElementToCheckEmptiness.getElement();
      return parametersCopy;
    }
  }
}
