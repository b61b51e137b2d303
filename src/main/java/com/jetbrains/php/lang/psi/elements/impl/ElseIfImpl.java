/*
 * Models an elseif branch; its body is the Statement that follows the condition, found through
 * getStatementAfterCondition.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ElseIfImpl extends ControlStatementImpl implements ElseIf {

  public ElseIfImpl(ASTNode node) {
    super(node);
  }

  public @Nullable Statement getStatement() {
    return getStatementAfterCondition();
  }

  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpElseIf(this);
  }

}
