package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The declared return type of a function, after the colon.
 */
public class PhpReturnTypeImpl extends PhpTypeDeclarationImpl implements PhpReturnType {
  public PhpReturnTypeImpl(ASTNode node) {
    super(node);
  }

  /**
   * The @return tag in the doc comment of the function this type is declared for.
   */
  @Override
  public @Nullable PhpDocTag getDocTag() {
    // Only a Function parent is looked at. A type in any other place, or a function without a doc
    // comment, gives null.
    PsiElement parent = getParent();
    PhpDocComment docComment = parent instanceof Function ? ((Function)parent).getDocComment() : null;
    return docComment != null ? docComment.getReturnTag() : null;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpReturnType(this);
  }
}
