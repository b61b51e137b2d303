/*
 * Represents a PHP continue statement. Argument handling comes from StatementWithArgumentImpl, and
 * visitors are dispatched to visitPhpContinue.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpContinueImpl extends StatementWithArgumentImpl implements PhpContinue {
  public PhpContinueImpl(final ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpContinue(this);
  }
}
