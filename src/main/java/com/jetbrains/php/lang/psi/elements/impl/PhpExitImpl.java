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
 * "exit", "exit(status)" or "die(message)".
 */
public class PhpExitImpl extends PhpExpressionImpl implements PhpExit {
  public PhpExitImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpExit(this);
  }

  /**
   * The status or message in the parentheses, or null without one.
   */
  @Override
  public @Nullable PhpPsiElement getArgument() {
    // The first PHP child is read as the argument.
    return getFirstPsiChild();
  }
}
