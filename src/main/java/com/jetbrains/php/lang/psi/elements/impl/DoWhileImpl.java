/*
 * Models a do-while loop, whose body comes before its condition. The inherited lookups, which
 * assume the condition comes first, are therefore overridden: the body is the first Statement
 * child and the condition is the second PSI child.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DoWhileImpl extends ControlStatementImpl implements DoWhile {

  public DoWhileImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable Statement getStatement() {
    return findChildByClass(Statement.class);
  }

  @Override
  public PhpPsiElement getCondition() {
    final PsiElement[] childs = getChildren();

    // Needs at least two children. A doc comment in the second slot is replaced by its owner, and
    // a non-PhpPsiElement gives null.
    return childs.length > 1 && childs[1] instanceof PhpPsiElement ? getElementSkippingPhpDoc((PhpPsiElement)childs[1]) : null;
  }

  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpDoWhile(this);
  }

}
