package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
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
 * The declared type of a property or typed class constant.
 */
public class PhpFieldTypeImpl extends PhpTypeDeclarationImpl implements PhpFieldType {
  public PhpFieldTypeImpl(ASTNode node) {
    super(node);
  }

  /**
   * The @var tag in the doc comment of the field this type is declared for.
   */
  @Override
  public @Nullable PhpDocTag getDocTag() {
    // The type stands before the field in the declaration, so the field is looked for among the
    // following siblings. The result is null when no field follows, or it has no doc comment or no
    // @var tag.
    Field field = PsiTreeUtil.getNextSiblingOfType(this, Field.class);
    PhpDocComment docComment = field != null ? field.getDocComment() : null;
    return docComment != null ? docComment.getVarTag() : null;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpFieldTypeDeclaration(this);
  }
}
