/*
 * PSI node for a PHP break statement; argument handling comes from StatementWithArgumentImpl, and
 * visitors are dispatched to visitPhpBreak.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpBreakImpl extends StatementWithArgumentImpl implements PhpBreak {
  public PhpBreakImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpBreak(this);
  }
}
