package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Models an else branch; having no condition, it treats its first PSI child as the body, which is
 * null when there is none.
 */
public class ElseImpl extends StatementImpl implements Else {

  public ElseImpl(ASTNode node) {
    super(node);
  }

  public @Nullable PhpPsiElement getStatement() {
    return getFirstPsiChild();
  }

  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpElse(this);
  }

}
