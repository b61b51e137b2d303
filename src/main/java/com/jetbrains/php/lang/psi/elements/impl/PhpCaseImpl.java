/*
 * PSI node for a case branch of a PHP switch statement; it builds on ControlStatementImpl and
 * dispatches visitors to visitPhpCase.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpCaseImpl extends ControlStatementImpl implements PhpCase {
  public PhpCaseImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpCase(this);
  }
}
