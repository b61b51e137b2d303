/*
 * Statement node that returns every direct child that is a PhpPsiElement as an argument, in child
 * order.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StatementWithArguments;

import org.jetbrains.annotations.NotNull;

public class StatementWithArgumentsImpl extends StatementImpl implements StatementWithArguments
{
  public StatementWithArgumentsImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PhpPsiElement @NotNull [] getArguments() {
    // Unlike the single-argument statement, no doc comment is skipped here; when no child matches,
    // the result is an empty array.
    PhpPsiElement[] e = findChildrenByClass(PhpPsiElement.class);
    return e;
  }
}
