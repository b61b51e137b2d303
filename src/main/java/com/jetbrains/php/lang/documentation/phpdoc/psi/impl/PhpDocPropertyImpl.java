/*
 * Represents a property declared by a PHPDoc @property tag as a field-like named element of its
 * class, built from either an AST node or a stub. Name and type come from the green stub when one
 * is attached and from the tree otherwise, so both paths must agree. The containing class is found
 * through PhpDocMethodImpl, and the FQN and namespace are derived from it. The remaining methods
 * return fixed answers: public dynamic, writable, not constant, with no default value, declared
 * type or attributes.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocPropertyStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocPropertyImpl extends PhpNamedElementImpl<PhpDocPropertyStub> implements PhpDocProperty {
  /**
   * The name token is either a doc variable such as "$foo" or a bare doc identifier; getName
   * strips a leading '$' from either.
   */
  private static final TokenSet NN = TokenSet.create(PhpDocTokenTypes.DOC_VARIABLE, PhpDocTokenTypes.DOC_IDENTIFIER);

  public PhpDocPropertyImpl(final ASTNode node) {
    super(node);
  }

  public PhpDocPropertyImpl(final PhpDocPropertyStub stub) { super(stub, PhpDocElementTypes.phpDocProperty); }

  @Override
  public @Nullable PhpClass getContainingClass() {
    return PhpDocMethodImpl.getContainingClass(this);
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public @Nullable Icon getIcon() {
    return PhpIcons.FIELD;
  }

  @Override
  public @Nullable PsiElement getDefaultValue() {
    return null;
  }

  @Override
  public @Nullable String getDefaultValuePresentation() {
    return null;
  }

  @Override
  public boolean isWriteAccess() {
    return true;
  }

  @Override
  public @NotNull PhpType getType() {
    // The stub path returns the stored type, which avoids loading the tree.
    PhpDocPropertyStub stub = getGreenStub();
    if (stub != null) {
      PhpType type = stub.getType();
      return type;
    }

    PhpType type = new PhpType();

    // Without a stub, the type is taken from the nearest enclosing PHPDoc tag and then frozen as
    // immutable.
    PsiElement docTag = PhpPsiUtil.getParentByCondition(this, PhpDocTag.INSTANCEOF);
    type.add(docTag);

    type = type.createImmutableType();
    return type;
  }

  @Override
  public @Nullable ASTNode getNameNode() {
    PsiElement name = findChildByType(NN);
    return name != null ? name.getNode() : null;
  }

  @Override
  public @Nullable PhpDocComment getDocComment() {
    return (PhpDocComment)PhpPsiUtil.getParentByCondition(this, PhpDocComment.INSTANCEOF);
  }

  @Override
  public void processDocs(final Processor<PhpDocComment> processor) {
  }

  @Override
  public @NotNull String getFQN() {
    PhpClass phpClass = getContainingClass();
    // For class "\A\B" and name "foo" the result is "\A\B.@$foo". Without a class it is just
    // ".@$foo".
    String fqn = phpClass != null ? phpClass.getFQN() + ".@$" + getName() : ".@$" + getName();
    return fqn;
  }

  @Override
  public @NlsSafe @NotNull String getNamespaceName() {
    PhpClass phpClass = getContainingClass();
    // A property outside any class reports the root namespace "\".
    return phpClass != null ? phpClass.getNamespaceName() : "\\";
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  @Override
  public boolean isInternal() {
    return false;
  }

  @Override
  public @NotNull String getName() {
    PhpDocPropertyStub stub = getGreenStub();
    if (stub != null) {
      String name = stub.getName();
      // A stub with a null name gives "", matching the tree path when no name token exists.
      return name != null ? name : "";
    }

    ASTNode nameNode = getNameNode();
    if (nameNode == null) return "";
    String name = nameNode.getText();
    String s = StringUtil.startsWithChar(name, '$') ? name.substring(1) : name;
    return s;
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    ASTNode nameNode = getNameNode();
    // Renaming only happens when a name token exists and the new name differs from the current
    // one.
    if (nameNode != null && !name.equals(getName())) {
      // A throwaway "@property $name" comment is parsed, and its name node is swapped into this
      // tree in place, leaving the surrounding tag intact.
      PhpDocProperty newProp = PhpPsiElementFactory.createFromText(getProject(), PhpDocProperty.class, "/** @property $" + name);
      assert newProp != null : name;
      nameNode.getTreeParent().replaceChild(nameNode, newProp.getNameNode());
    }
    return this;
  }

  @Override
  public @NotNull PhpModifier getModifier() {
    PhpModifier modifier = PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC;
    return modifier;
  }

  @Override
  public @Nullable PhpFieldType getTypeDeclaration() {
    return null;
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    List<PhpAttribute> attributes = Collections.emptyList();
    return attributes;
  }
}
