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
 * The namespace part of a qualified name, as "A\B\" in "A\B\C".
 */
public class PhpNamespaceReferenceImpl extends PhpPsiElementImpl implements PhpNamespaceReference {
  public PhpNamespaceReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpNamespaceReference(this);
  }

  /**
   * The namespace as written, with its separators: "A\B\" or "\".
   */
  @Override
  public String getFullName() {
    return getText();
  }

  @Override
  public @Nullable String getName() {
    String text = getText();
    String trimmed = text.endsWith("\\") ? text.substring(0, text.length() - 1) : text;
    int slash = trimmed.lastIndexOf('\\');
    return slash < 0 ? trimmed : trimmed.substring(slash + 1);
  }
}
