/*
 * Removes the parentheses around a PHP expression by stepping down through nested parenthesized
 * wrappers until it reaches a child that is not parenthesized. The two lookups share this walk and
 * differ only when the innermost parentheses hold nothing.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ParenthesizedExpressionImpl extends PhpExpressionImpl implements ParenthesizedExpression {
  public ParenthesizedExpressionImpl(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public @Nullable PhpPsiElement getArgument() {
    return getFirstPsiChild();
  }

  @Override
  public @NotNull PhpPsiElement unparenthesize() {
    ParenthesizedExpression curElement = this;
    PhpPsiElement curChild = curElement.getArgument();
    // For "((($a)))" the loop steps down two inner levels, and the walk ends with curChild set to
    // $a.
    while (curChild instanceof ParenthesizedExpression) {
      curElement = (ParenthesizedExpression) curChild;
      curChild = curElement.getArgument();
    }
    // For empty innermost parentheses such as "(())", the innermost parenthesized element is
    // returned, so the result is never null.
    return curChild != null ? curChild : curElement;
  }

  @Override
  public @Nullable PhpPsiElement extract() {
    ParenthesizedExpression curElement = this;
    PhpPsiElement curChild = curElement.getArgument();
    while (curChild instanceof ParenthesizedExpression) {
      curElement = (ParenthesizedExpression) curChild;
      curChild = curElement.getArgument();
    }
    // Unlike unparenthesize, this gives null when the innermost parentheses are empty.
    return curChild;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpParenthesizedExpression(this);
  }
}
