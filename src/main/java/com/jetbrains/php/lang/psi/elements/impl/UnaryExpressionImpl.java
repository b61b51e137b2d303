/*
 * Gives a unary PHP expression its tree view, with the operator found among its children by token
 * set and visitors sent to the unary-expression callback.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnaryExpressionImpl extends PhpExpressionImpl implements UnaryExpression {
  public UnaryExpressionImpl(final ASTNode node) {
    super(node);
  }

  @Nullable
  public PsiElement getOperation() {
    // Returns the first child whose token is in the unary-operator set, or null if none is
    // present, for example while the code is still being typed.
    return findChildByType(PhpTokenTypes.tsUNARY_OPS);
  }

  protected void accept(@NotNull final PhpElementVisitor visitor) {
    visitor.visitPhpUnaryExpression(this);
  }
}
