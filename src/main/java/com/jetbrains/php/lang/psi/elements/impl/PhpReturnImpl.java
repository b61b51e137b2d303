package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "return [expression];": the argument is the returned expression.
 */
public class PhpReturnImpl extends StatementWithArgumentImpl implements PhpReturn {
  public PhpReturnImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    // Visitors get visitPhpReturn for this node, so they can handle return statements apart from
    // other statements with an argument.
    phpElementVisitor.visitPhpReturn(this);
  }
}
