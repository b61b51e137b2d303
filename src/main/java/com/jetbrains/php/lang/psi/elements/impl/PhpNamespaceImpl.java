package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.codeInsight.PhpScopeImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpNamespaceStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "namespace A\B;" with the statements up to the next namespace, or "namespace A\B { ... }". Its
 * name is the last part, "B"; its parent namespace name is "\A\"; its FQN is "\A\B".
 */
public class PhpNamespaceImpl extends PhpNamedElementImpl<PhpNamespaceStub> implements PhpNamespace {
  /**
   * Created on first use and cleared, not replaced, when the namespace's code changes.
   */
  private PhpScopeImpl myScope;

  public PhpNamespaceImpl(ASTNode node) {
    super(node);
  }

  public PhpNamespaceImpl(PhpNamespaceStub stub) {
    super(stub, PhpStubElementTypes.NAMESPACE);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpNamespace(this);
  }

  /**
   * The namespace the declared one is in, with backslashes around it: "\A\" for "namespace A\B", "\"
   * for a one-part name.
   */
  @Override
  public @NotNull String getParentNamespaceName() {
    PhpNamespaceStub stub = getGreenStub();
    if (stub != null) {
      // A missing or empty stored parent is read as the root, "\".
      String parent = stub.getParentNamespaceName() == null ? null : stub.getParentNamespaceName().getString();
      return parent == null || parent.isEmpty() ? "\\" : parent;
    }
    ASTNode reference = getNode().findChildByType(PhpElementTypes.NS_REFERENCE);
    // No namespace part means a one-part name, so the parent is the root.
    if (reference == null) return "\\";
    String text = PhpLangUtil.toFQN(reference.getText());
    // A trailing backslash lets getFQN append the name directly: reference "A\" gives "\A\", so
    // the FQN is "\A\B".
    return text.endsWith("\\") ? text : text + "\\";
  }

  @Override
  public @NotNull String getNamespaceName() {
    // The same value as the parent namespace name, "\A\" for "namespace A\B", not the full name.
    return getParentNamespaceName();
  }

  @Override
  public @NotNull String getFQN() {
    return getParentNamespaceName() + getName();
  }

  @Override
  public @Nullable GroupStatement getStatements() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof GroupStatement) return (GroupStatement)child;
    }
    return null;
  }

  /**
   * Whether the statements stand in braces after the name rather than running to the next
   * namespace declaration.
   */
  @Override
  public boolean isBraced() {
    GroupStatement statements = getStatements();
    // The node type, not the presence of statements, tells the braced form from the unbraced one.
    return statements != null && statements.getNode().getElementType() == PhpElementTypes.GROUP_STATEMENT;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return PhpClassImpl.setName(this, name);
  }

  @Override
  public @NotNull PhpType getType() {
    return PhpType.EMPTY;
  }

  @Override
  public @NotNull PhpScopeImpl getScope() {
    if (myScope == null) {
      myScope = new PhpScopeImpl(this);
    }
    return myScope;
  }

  @Override
  public @NotNull PhpControlFlow getControlFlow() {
    return getScope().getControlFlow();
  }

  @Override
  public @NotNull Set<CharSequence> getPredefinedVariables() {
    return PhpLangUtil.getPredefinedVariables(this);
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    // Nothing to clear when the scope was never built.
    if (myScope != null) {
      myScope.clear();
    }
  }

  /**
   * The folder of the file the declaration is in.
   */
  @Override
  public PsiDirectory @NotNull [] getDirectories() {
    PsiFile file = getContainingFile();
    PsiDirectory directory = file == null ? null : file.getContainingDirectory();
    // A file outside any directory gives an empty array, never null.
    return directory == null ? new PsiDirectory[0] : new PsiDirectory[]{directory};
  }
}
