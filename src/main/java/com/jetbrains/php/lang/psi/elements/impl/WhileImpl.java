/*
 * Gives the PHP while loop its own node type, so visitors reach the while-specific callback while
 * the shared control-statement behaviour comes from the parent class.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class WhileImpl extends ControlStatementImpl implements While {
  public WhileImpl(final ASTNode node) {
    super(node);
  }

  protected void accept(@NotNull final PhpElementVisitor visitor) {
    visitor.visitPhpWhile(this);
  }
}
