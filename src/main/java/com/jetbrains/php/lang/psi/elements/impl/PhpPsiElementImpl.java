/*
 * Base PHP PSI element, backed either by a stub or by an AST node. Generic visitors are routed to
 * a PHP-specific accept that subclasses override. Navigation helpers skip leaf tokens and step
 * only between composite nodes. Static helpers give a shared tree walk and a short debug label.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPsiElementImpl<T extends StubElement> extends StubBasedPsiElementBase<T> implements PhpPsiElement {
  public PhpPsiElementImpl(T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public PhpPsiElementImpl(final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public PsiElement getOriginalElement() {
    // During completion, the copied element is mapped back to the element in the real file. The
    // assertion reports the text if no original is found.
    final PhpPsiElement elem = (PhpPsiElement)CompletionUtil.getOriginalElement(this);
    assert elem != null : getText();
    return elem;
  }

  public String toString() {
    return getClass().getSimpleName();
  }

  @NotNull
  public static String toStringWithValue(@NotNull PsiElement element, @Nullable String value) {
    // A null or empty value prints as %EMPTY%. Other values are escaped and then cut to 25
    // characters. For example, "a\nb" appears as a\\nb.
    return element.getClass().getSimpleName() + ": " +
           StringUtil.first(StringUtil.escapeStringCharacters(StringUtil.defaultIfEmpty(value, "%EMPTY%")), 25, true);
  }

  @NotNull
  @Override
  public Language getLanguage() {
    // Always reports the PHP language, whatever file hosts the element.
    return PhpFileType.INSTANCE.getLanguage();
  }

  @Nullable
  public Icon getIcon() {
    // No icon is provided, and the flags overload below ignores its flags and defers here.
    return null;
  }

  @Nullable
  public Icon getIcon(int flags) {
    return getIcon();
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // A PhpElementVisitor goes to the protected overload that subclasses override. Any other
    // visitor gets the platform's default handling.
    if (visitor instanceof PhpElementVisitor) {
      accept((PhpElementVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpElement(this);
  }

  @Override
  public PhpPsiElement getFirstPsiChild() {
    PsiElement psiChild = getFirstChild();
    return findNextPhpPsiElement(psiChild);
  }

  @Override
  public PhpPsiElement getNextPsiSibling() {
    PsiElement psiSibling = getNextSibling();
    return findNextPhpPsiElement(psiSibling);
  }

  @Nullable
  public static PhpPsiElement findNextPhpPsiElement(PsiElement psiSibling) {
    // Leaf tokens such as whitespace or keywords are skipped. The walk stops at the first
    // composite node, and if that node is not a PhpPsiElement the result is null instead of
    // searching further.
    while (psiSibling != null) {
      final ASTNode astNode = psiSibling.getNode();
      if (astNode instanceof CompositeElement) {
        return (psiSibling instanceof PhpPsiElement) ? (PhpPsiElement)psiSibling : null;
      }
      psiSibling = psiSibling.getNextSibling();
    }
    return null;
  }

  @Override
  public PhpPsiElement getPrevPsiSibling() {
    PsiElement psiSibling = getPrevSibling();
    return findPrevPhpPsiElement(psiSibling);
  }

  @Nullable
  public static PhpPsiElement findPrevPhpPsiElement(PsiElement psiSibling) {
    // Mirrors findNextPhpPsiElement but walks backward. A composite that is not a PhpPsiElement
    // also ends the search with null.
    while (psiSibling != null) {
      final ASTNode astNode = psiSibling.getNode();
      if (astNode instanceof CompositeElement) {
        return (psiSibling instanceof PhpPsiElement) ? (PhpPsiElement)psiSibling : null;
      }
      psiSibling = psiSibling.getPrevSibling();
    }
    return null;
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return getChildren(this);
  }

  /**
   * Only composite children are collected, including non-PHP ones, so leaf tokens never appear. An
   * element with no first child returns the shared empty array.
   */
  public static PsiElement @NotNull [] getChildren(@NotNull PsiElement element) {
    PsiElement psiChild = element.getFirstChild();
    if (psiChild == null) {
      return PsiElement.EMPTY_ARRAY;
    }
    List<PsiElement> result = new ArrayList<>();
    while (psiChild != null) {
      final ASTNode astNode = psiChild.getNode();
      if (astNode instanceof CompositeElement) {
        result.add(psiChild);
      }
      psiChild = psiChild.getNextSibling();
    }
    return PsiUtilCore.toPsiElementArray(result);
  }
}
