/*
 * Represents one class field declaration list in the PSI tree. It can be backed by a stub or by an
 * AST node. The fields come from the stub when one is present, and from the PSI children
 * otherwise. The modifier list is found by walking the AST children and skipping leading
 * attributes, whitespace and comments. The same walk is exposed as a static helper for other
 * elements.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserDefinition;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.stubs.PhpClassFieldsListStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassFieldsListImpl extends PhpPsiElementImpl<PhpClassFieldsListStub> implements PhpClassFieldsList {
  public PhpClassFieldsListImpl(PhpClassFieldsListStub stub) {
    // The public stub constructor fixes the element type to CLASS_FIELDS, while the protected one
    // lets subclasses pass their own stub element type.
    this(stub, (IStubElementType) PhpElementTypes.CLASS_FIELDS);
  }

  protected PhpClassFieldsListImpl(PhpClassFieldsListStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public PhpClassFieldsListImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    return PhpNamedElementImpl.getAttributesStubAware(this);
  }

  @Override
  @NotNull
  public Collection<Field> getFields() {
    final Field[] children = getStubOrPsiChildren(PhpStubElementTypes.CLASS_FIELD, Field.ARRAY_FACTORY);
    // A zero-length result returns the shared empty list. Otherwise Arrays.asList gives a
    // fixed-size view over the child array.
    return children.length > 0 ? Arrays.asList(children) : Collections.emptyList();
  }

  @Override
  @Nullable
  public PhpModifierList getModifierList() {
    // This goes through getNode, so the lookup runs on the AST and not on the stub. If the first
    // significant child is not a PhpModifierList, tryCast yields null.
    final ASTNode element = getFirstChildNodeSkippingAttributes(this);
    return ObjectUtils.tryCast(element.getPsi(), PhpModifierList.class);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpClassFieldsList(this);
  }

  @Override
  public String toString() {
    return "PhpPsiElementImpl";
  }

  @NotNull
  public static ASTNode getFirstChildNodeSkippingAttributes(@NotNull PsiElement element) {
    ASTNode firstChild = element.getNode().getFirstChildNode();
    while (firstChild != null &&
           (firstChild.getElementType() == PhpElementTypes.ATTRIBUTES_LIST || WHITESPACE_OR_COMMENTS.contains(firstChild.getElementType()))) {
      firstChild = firstChild.getTreeNext();
    }
    assert firstChild != null;
    return firstChild;
  }

  /**
   * This joins the platform whitespace, PHP whitespace tokens and PHP comment tokens, so the
   * helper can skip any of them before the first real child.
   */
  private static final TokenSet WHITESPACE_OR_COMMENTS = TokenSet.orSet(TokenSet.WHITE_SPACE, PhpParserDefinition.WHITESPACE_TOKENS, PhpElementTypes.tsCOMMENTS);
}
