/*
 * Represents a PHP ternary expression whose operands are found by position: the condition is the
 * first PSI child and each further operand is the next PSI sibling. isShort recognizes the `?:`
 * form, in which the condition doubles as the true result and the single following expression is
 * the false result.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TernaryExpressionImpl extends PhpExpressionImpl implements TernaryExpression {
  public TernaryExpressionImpl(ASTNode node) {
    super(node);
  }

  @Nullable
  public PhpPsiElement getCondition() {
    return getFirstPsiChild();
  }

  public boolean isShort() {
    ASTNode quest = getNode().findChildByType(PhpTokenTypes.opQUEST);
    // Short form means the next non-whitespace sibling after `?` is `:`, as in $a ?: $b.
    return quest != null && PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(quest.getPsi(), true),
                                                PhpTokenTypes.opCOLON);
  }

  @Nullable
  public PhpPsiElement getTrueVariant() {
    // In short form the condition itself is the value returned when it is truthy.
    return !isShort() ? getFirstExpression() : getCondition();
  }

  @Nullable
  public PhpPsiElement getFalseVariant() {
    return !isShort() ? getSecondExpression() : getFirstExpression();
  }

  @Nullable
  private PhpPsiElement getFirstExpression() {
    PhpPsiElement child = getCondition();
    return child != null ? child.getNextPsiSibling() : null;
  }

  @Nullable
  private PhpPsiElement getSecondExpression() {
    PhpPsiElement child = getFirstExpression();
    return child != null ? child.getNextPsiSibling() : null;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpTernaryExpression(this);
  }
}
