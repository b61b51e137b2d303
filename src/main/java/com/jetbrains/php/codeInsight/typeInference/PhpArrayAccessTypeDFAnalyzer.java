/*
 * Data-flow analyzer that evaluates conditions for one array element. It treats an access to the
 * same array as the element when its index can't be compared with the key, or when the index
 * matches the key. It records whether a non-empty type came from an access whose index matches the
 * key exactly, which the type analyzer reads back.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpDefaultTypeDFAnalyzer;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpArrayAccessTypeDFAnalyzer extends PhpDefaultTypeDFAnalyzer {
  @Nullable
  private final PsiElement myKey;
  /**
   * Set by either tryEvaluate overload and read back through foundExactArrayIndex.
   */
  private boolean myFoundExactArrayIndex = false;

  public PhpArrayAccessTypeDFAnalyzer(@Nullable PsiElement key) {
    myKey = key;
  }

  @Override
  protected boolean isSameElement(@Nullable PsiElement anchor) {
    if (anchor instanceof ArrayAccessExpression && isSameArrayValue(((ArrayAccessExpression)anchor).getValue())) {
      final ArrayIndex index = ((ArrayAccessExpression)anchor).getIndex();
      // An append like $a[] has no index and is never treated as the element.
      if (index == null) {
        return false;
      }
      String key = PhpArrayAccessTypeAnalyzer.getKey(myKey);
      String key1 = PhpArrayAccessTypeAnalyzer.getKey(index.getValue());
      // If either key has no text form, which includes a null myKey, any indexed access to the
      // same array matches. When both keys are known, they must be the same.
      return key1 == null || key == null ? true : sameArrayKey(anchor);
    }
    return false;
  }

  abstract protected boolean isSameArrayValue(PsiElement value);

  @Override
  public @Nullable PhpType tryEvaluate(@Nullable PsiElement anchor, final @NotNull PsiElement typedElement, boolean filterPrimitives) {
    final PhpType type = super.tryEvaluate(anchor, typedElement, filterPrimitives);
    // Only a non-empty type from an exactly matching index sets the flag; matches accepted by the
    // loose rule in isSameElement do not.
    if (type != null && !type.isEmpty() && sameArrayKey(anchor)) {
      // Type was evaluated for the exact array index
      myFoundExactArrayIndex = true;
    }
    return type;
  }

  @Override
  public @Nullable PhpType tryEvaluate(@Nullable PsiElement anchor, final @NotNull PhpType type) {
    final PhpType evaluatedType = super.tryEvaluate(anchor, type);
    if (evaluatedType != null && !evaluatedType.isEmpty() && sameArrayKey(anchor)) {
      // Type was evaluated for the exact array index
      myFoundExactArrayIndex = true;
    }
    return evaluatedType;
  }

  private boolean sameArrayKey(PsiElement anchor) {
    if (!(anchor instanceof ArrayAccessExpression)) {
      return false;
    }
    final ArrayIndex index = ((ArrayAccessExpression)anchor).getIndex();
    final PhpPsiElement indexValue = index != null ? index.getValue() : null;
    if (indexValue == null) {
      return false;
    }
    // A null myKey makes sameArrayKeys return false, so nothing counts as exact once the key is
    // unknown.
    return PhpArrayAccessTypeAnalyzer.sameArrayKeys(myKey, indexValue);
  }

  public boolean foundExactArrayIndex() {
    return myFoundExactArrayIndex;
  }
}
