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
 * A command in backticks: its output, a string.
 */
public class PhpShellCommandExpressionImpl extends PhpExpressionImpl implements PhpShellCommandExpression {
  public PhpShellCommandExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull PhpType getType() {
    // Always string, whatever the command. The locked STRING constant is shared, so adding to it
    // throws; callers must copy it first.
    return PhpType.STRING;
  }
}
