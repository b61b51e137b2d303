/*
 * An expression with two operands that exposes both operands, the operator element and the
 * operator's token type, any of which may be null.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public interface BinaryExpression extends PhpExpression {

  @Nullable
  PsiElement getLeftOperand();

  @Nullable
  PsiElement getRightOperand();

  @Nullable
  PsiElement getOperation();

  @Nullable
  IElementType getOperationType();
}
