package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable named in a doc tag, as "$x" in "@param int $x": it refers to the parameter of that
 * name of the function the comment documents.
 */
public class PhpDocVarImpl extends PhpNamedElementImpl<PhpNamedStub> implements PhpDocVariable {
  public PhpDocVarImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpDocVariable(this);
  }

  @Override
  public @Nullable ASTNode getNameNode() {
    // Without a DOC_VARIABLE token, the first child node stands for the name.
    ASTNode variable = getNode().findChildByType(PhpDocTokenTypes.DOC_VARIABLE);
    return variable != null ? variable : getNode().getFirstChildNode();
  }

  /**
   * The name without "$".
   */
  @Override
  public @NotNull String getName() {
    ASTNode nameNode = getNameNode();
    String text = nameNode != null ? nameNode.getText() : getText();
    // "$x" and "x" both give "x".
    return text.startsWith("$") ? text.substring(1) : text;
  }

  @Override
  public @NotNull CharSequence getNameCS() {
    return getName();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    ASTNode nameNode = getNameNode();
    // A rename needs a name node to replace.
    if (nameNode == null) throw new IncorrectOperationException("the doc variable has no name: " + getText());
    // The new leaf keeps the old token type, and the "$" is added back, so setName("y") writes
    // "$y".
    getNode().replaceChild(nameNode, ASTFactory.leaf(nameNode.getElementType(), "$" + name));
    return this;
  }

  @Override
  public boolean isWriteAccess() {
    // A doc variable only reads the parameter it names.
    return false;
  }

  @Override
  public @NotNull PsiReference getReference() {
    // The element is its own reference.
    return this;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return this;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    // The reference covers the whole text, "$" included.
    return new TextRange(0, getTextLength());
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getName();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    return setName(newElementName);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    if (!(element instanceof PhpNamedElement)) throw new IncorrectOperationException("cannot bind a doc variable to " + element);
    // Binding renames this variable to the target's name; resolution by name then finds the
    // target.
    return setName(((PhpNamedElement)element).getName());
  }

  /**
   * The parameters of that name of the function the comment documents.
   */
  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    // The nearest enclosing doc comment; without one there is no owner and no targets.
    PhpDocComment comment = PhpPsiUtil.getParentByCondition(this, true, PhpDocComment.INSTANCEOF);
    PsiElement owner = comment != null ? comment.getOwner() : null;
    List<PsiElement> targets = new ArrayList<>();
    if (owner instanceof Function) {
      for (Parameter parameter : ((Function)owner).getParameters()) {
        // Every parameter whose name matches is a target, which is why this is a multi-resolve.
        if (PhpLangUtil.equalsParameterNames(parameter.getName(), getName())) targets.add(parameter);
      }
    }
    return PsiElementResolveResult.createResults(targets);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // No target, or more than one, gives null.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    for (ResolveResult result : multiResolve(false)) {
      if (element.equals(result.getElement())) return true;
    }
    return false;
  }

  @Override
  public boolean isSoft() {
    // A hard reference: when it resolves to nothing it can be reported as unresolved.
    return false;
  }
}
