/*
 * Describes an indexed access such as $arr['val']: the accessed value and the index may each be
 * null, and INSTANCEOF gives a type filter.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Array access expression, e.g. <code>$arr['val']</code>
 */
public interface ArrayAccessExpression extends PhpExpression, PhpTypedElement, RWAccess {
  @Nullable
  PhpPsiElement getValue();

  @Nullable
  ArrayIndex getIndex();

  Condition<PsiElement> INSTANCEOF = element -> element instanceof ArrayAccessExpression;
}
