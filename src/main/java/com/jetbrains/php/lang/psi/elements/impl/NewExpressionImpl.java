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
 * "new Name(args)", "new $class", "new class(...) {...}": an object of the class created.
 */
public class NewExpressionImpl extends PhpExpressionImpl implements NewExpression {
  public NewExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpNewExpression(this);
  }

  @Override
  public @Nullable ClassReference getClassReference() {
    // The first class reference child, if any. The result is null when no child is one, so callers
    // must allow for that.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ClassReference) return (ClassReference)child;
    }
    return null;
  }

  @Override
  public @Nullable ParameterList getParameterList() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ParameterList) return (ParameterList)child;
    }
    return null;
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    ParameterList list = getParameterList();
    // Without an argument list the result is an empty array, never null.
    return list == null ? PsiElement.EMPTY_ARRAY : list.getParameters();
  }
}
