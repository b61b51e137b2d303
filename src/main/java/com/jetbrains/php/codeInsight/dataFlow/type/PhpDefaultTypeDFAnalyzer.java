/*
 * Supplies a PhpType for one tracked element inside conditions. It answers only when the anchor is
 * that element, and it merges operand types the same way for and and or.
 */
package com.jetbrains.php.codeInsight.dataFlow.type;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpDefaultTypeDFAnalyzer extends PhpTypeConditionDFAnalyzer<PhpType> {
  /**
   * Tells the tryEvaluate overloads whether an anchor is the element whose type is being computed.
   */
  protected abstract boolean isSameElement(@Nullable PsiElement typedElement);

  @Override
  @Nullable
  public PhpType tryEvaluate(@Nullable PsiElement anchor, @NotNull PsiElement typedElement, boolean filterPrimitives) {
    // A null result means this analyzer gives no type at this anchor. Otherwise the element's type
    // is added into a new, empty PhpType.
    return isSameElement(anchor) ? add(new PhpType(), typedElement, filterPrimitives) : null;
  }

  @Override
  @Nullable
  public PhpType tryEvaluate(@Nullable PsiElement anchor, @NotNull PhpType type) {
    return isSameElement(anchor) ? type : null;
  }

  @Override
  @NotNull
  public PhpType and(@NotNull PhpType leftOperand, @NotNull PhpType rightOperand, boolean conditionResult) {
    // conditionResult is ignored, so both branches keep every type from either operand.
    return (PhpType.or(leftOperand, rightOperand));
  }

  @Override
  @NotNull
  public PhpType or(@NotNull PhpType leftOperand, @NotNull PhpType rightOperand, boolean conditionResult) {
    return (PhpType.or(leftOperand, rightOperand));
  }

  @Override
  public PhpType getEmpty() {
    return PhpType.EMPTY;
  }
}
