/*
 * Represents a PHP echo statement, with argument handling from StatementWithArgumentsImpl.
 * isShorthand reports whether the statement comes right after the echo opening tag, ignoring any
 * whitespace and comments between them.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpEchoStatementImpl extends StatementWithArgumentsImpl implements PhpEchoStatement {
  public PhpEchoStatementImpl(final ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpEchoStatement(this);
  }

  @Override
  public boolean isShorthand() {
    // The walk goes backwards over sibling whitespace and comments, and the first other sibling is
    // tested for the echo opening tag type.
    PsiElement prev = getPrevSibling();
    while (prev instanceof PsiWhiteSpace || prev instanceof PsiComment) {
      prev = prev.getPrevSibling();
    }
    return PhpPsiUtil.isOfType(prev, PhpTokenTypes.PHP_ECHO_OPENING_TAG);
  }
}
