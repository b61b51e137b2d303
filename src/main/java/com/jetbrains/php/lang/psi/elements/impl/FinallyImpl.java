/*
 * PSI element for a PHP `finally` block, dispatching visitors to visitPhpFinally; all statement
 * behaviour is inherited from ControlStatementImpl.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class FinallyImpl extends ControlStatementImpl implements Finally {
  public FinallyImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull final PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpFinally(this);
  }
}
