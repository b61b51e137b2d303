/*
 * PSI node for a PHP global statement. accept dispatches to visitPhpGlobal, and getVariables
 * returns the variables it declares.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class GlobalImpl extends StatementImpl implements Global {
  public GlobalImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpGlobal(this);
  }

  @Override
  public Variable[] getVariables() {
    // Only direct Variable children are returned.
    return findChildrenByClass(Variable.class);
  }
}
