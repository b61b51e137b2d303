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
 * "static $a = 1, $b;": each declaration with an initial value is an assignment.
 */
public class PhpStaticStatementImpl extends StatementImpl implements PhpStaticStatement {
  public PhpStaticStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpStaticStatement(this);
  }

  @Override
  public List<AssignmentExpression> getDeclarations() {
    // Only direct AssignmentExpression children count. "static $a = 1, $b;" gives one entry, for
    // $a, because $b has no initial value.
    List<AssignmentExpression> declarations = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof AssignmentExpression) declarations.add((AssignmentExpression)child);
    }
    // A new list is built on every call, so changing it does not touch the tree.
    return declarations;
  }
}
