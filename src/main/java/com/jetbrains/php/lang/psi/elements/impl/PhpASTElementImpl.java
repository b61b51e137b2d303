/*
 * Base PSI element for PHP nodes that wraps a single AST node. The public accept sends PHP
 * visitors to a protected overload that subclasses override to call their own visit method, while
 * other visitors get the platform behaviour. Child and sibling lookups go through shared
 * PHP-element search helpers. Deletion picks its route based on the parent's type.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.CheckUtil;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpASTElementImpl extends ASTWrapperPsiElement implements PhpPsiElement {

  protected PhpASTElementImpl(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // This check lets PHP visitors reach the type-specific overload while any other visitor still
    // works through the inherited dispatch.
    if (visitor instanceof PhpElementVisitor) {
      accept((PhpElementVisitor) visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * The default visits the node as a generic PHP element, and subclasses override it with their
   * specific visit call.
   */
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpElement(this);
  }

  @Override
  public PsiFile getContainingFile() {
    return SharedImplUtil.getContainingFile(getNode());
  }

  @Override
  public @Nullable PhpPsiElement getFirstPsiChild() {
    // Hands the first raw child to the forward PHP-element search, and the sibling lookups below
    // do the same from the adjacent raw sibling.
    return PhpPsiElementImpl.findNextPhpPsiElement(getFirstChild());
  }

  @Override
  public @Nullable PhpPsiElement getNextPsiSibling() {
    return PhpPsiElementImpl.findNextPhpPsiElement(getNextSibling());
  }

  @Override
  public @Nullable PhpPsiElement getPrevPsiSibling() {
    return PhpPsiElementImpl.findPrevPhpPsiElement(getPrevSibling());
  }

  @Override
  public String toString() {
    // The element type's text serves as the string form, as seen in PSI tree dumps and debugging.
    return getNode().getElementType().toString();
  }

  @Override
  public @NotNull PsiElement getOriginalElement() {
    // During completion this maps an element in the completion copy back to the element in the
    // real file, and falls back to this element when there is no mapping.
    PhpPsiElement original = (PhpPsiElement)CompletionUtil.getOriginalElement(this);
    return original != null ? original : this;
  }

  @Override
  public void delete() throws IncorrectOperationException {
    // An AST-delegate parent removes the child node directly after a writability check, and any
    // other parent deletes a range whose start and end are both this element.
    if (getParent() instanceof ASTDelegatePsiElement) {
      CheckUtil.checkWritable(this);
      ((ASTDelegatePsiElement)getParent()).deleteChildInternal(getNode());
    }
    else {
      getParent().deleteChildRange(this, this);
    }
  }
}
