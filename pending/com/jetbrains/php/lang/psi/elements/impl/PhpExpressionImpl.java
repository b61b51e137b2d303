package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression node: its type is worked out by the type inference like any typed element.
 */
public class PhpExpressionImpl extends PhpTypedElementImpl implements PhpExpression {
  public PhpExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpExpression(this);
  }

  /**
   * The expression's first PHP child: the operand of a unary expression, the array of an index
   * access, the wrapped expression.
   */
  public @Nullable PhpPsiElement getValue() {
    return getFirstPsiChild();
  }

  @Override
  public String toString() {
    return getNode().getElementType().toString();
  }
}
