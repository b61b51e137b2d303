package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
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

  /**
   * The first part of a relative name ("Sh" in "Sh\Circle"), which leads to the use import that names it.
   */
  @Override
  public @Nullable PsiReference getReference() {
    PsiElement first = getFirstChild();
    if (!PhpPsiUtil.isOfType(first, PhpTokenTypes.IDENTIFIER)) return null;
    return new PsiReferenceBase<>(this, TextRange.from(0, first.getTextLength())) {
      @Override
      public PsiElement resolve() {
        return PhpTargetElementEvaluator.getElementByReference(this);
      }

      @Override
      public PsiElement handleElementRename(@NotNull String newElementName) {
        getNode().replaceChild(first.getNode(), ASTFactory.leaf(PhpTokenTypes.IDENTIFIER, newElementName));
        return PhpNamespaceReferenceImpl.this;
      }
    };
  }
}
