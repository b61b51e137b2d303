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
 * "empty(expression)": always a boolean.
 */
public class PhpEmptyImpl extends PhpExpressionImpl implements PhpEmpty {
  public PhpEmptyImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpEmpty(this);
  }

  @Override
  public PhpExpression @NotNull [] getVariables() {
    // Every direct expression child is returned, in order. The result is empty when there is none.
    return findChildrenByClass(PhpExpression.class);
  }

  @Override
  public @NotNull PhpType getType() {
    // The type never depends on the argument.
    return PhpType.BOOLEAN;
  }
}
