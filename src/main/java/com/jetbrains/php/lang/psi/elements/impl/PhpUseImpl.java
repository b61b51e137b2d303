/*
 * PSI element for one entry of a PHP use statement: a namespace import of a class, function or
 * constant, or a trait import inside a class body. Name, FQN and alias come from the stub when one
 * is loaded. Otherwise they come from the alias name node or from the target reference child.
 * Static helpers combine the entry's own const or function keyword with that of its enclosing use
 * list, which is found by walking up to the nearest PhpUseList.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.PhpUseStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUseImpl extends PhpNamedElementImpl<PhpUseStub> implements PhpUse {

  /**
   * Matches the braces node of a grouped use such as use A\{B, C}.
   */
  public static final Condition<PsiElement> USE_BRACES_CONDITION = element -> PhpPsiUtil.isOfType(element, PhpElementTypes.USE_BRACES);

  public PhpUseImpl(final ASTNode node) {
    super(node);
  }

  public PhpUseImpl(final PhpUseStub stub) {
    super(stub, PhpStubElementTypes.USE);
  }

  @Override
  public @Nullable Icon getIcon() {
    return PhpIcons.ALIAS;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpUse(this);
  }

  @Override
  public @NotNull String getName() {
    // Reading the stub when it is present avoids loading the AST.
    final var stub = (NamedStub)getGreenStub();
    if (stub != null) {
      return stub.getName();
    }
    // A name node exists only when the entry has an alias, as getAliasName also assumes, so the
    // alias is the name.
    if (getNameNode() != null) {
      return super.getName();
    }
    // Without an alias, the name is taken from the target reference; with no target the result is
    // empty.
    final PhpReference targetReference = getTargetReference();
    return targetReference != null ? targetReference.getName() : "";
  }

  @Override
  public @NotNull CharSequence getNameCS() {
    if (getNameNode() != null) {
      return super.getNameCS();
    }
    final PhpReference targetReference = getTargetReference();
    return targetReference != null ? targetReference.getNameCS() : "";
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    ASTNode nameNode = getNameNode();
    // Only an existing alias is renamed, so an entry without an alias is left as it is. Renaming
    // to the current name is a no-op.
    if (nameNode != null && !name.equals(getName())) {
      // A new identifier node is borrowed from a freshly parsed constant reference and swapped
      // into the tree in place of the old alias node.
      ConstantReference constantReferenceNameNode = PhpPsiElementFactory.createConstantReference(getProject(), name);
      ASTNode node = constantReferenceNameNode.getNameNode();
      assert node != null;
      nameNode.getTreeParent().replaceChild(nameNode, node);
    }
    return this;
  }

  @Override
  public @NotNull PhpType getType() {
    final PhpReference reference = getTargetReference();
    // A function target gets a #F prefix and a constant target gets #D, so use function A\f with
    // FQN \A\f yields #F\A\f. Class targets keep the bare FQN.
    return getTargetReference() != null ? new PhpType()
      .add((reference instanceof FunctionReference ? "#F" : reference instanceof ConstantReference ? "#D" : "") + getFQN())
      .createImmutableType() : PhpType.EMPTY;
  }

  @Override
  public @NotNull String getFQN() {
    final var stub = getGreenStub();
    if (stub != null) {
      return stub.getFQN();
    }
    // Trait imports take their FQN from the named-element base class rather than from the target
    // reference.
    if (isTraitImport()) {
      return super.getFQN();
    }
    final PhpReference targetReference = getTargetReference();
    final String fqn = targetReference != null ? targetReference.getFQN() : null;
    // The result is normalized to FQN form. A missing target or FQN yields a single backslash, the
    // root namespace.
    return fqn != null ? PhpLangUtil.toFQN(fqn) : "\\";
  }

  @Override
  public @Nullable String getAliasName() {
    final var stub = getGreenStub();
    if (stub != null) {
      return stub.getAliasName();
    }
    final ASTNode node = getNameNode();
    if (node != null) {
      // nullize turns an empty alias into null, so callers see null both when there is no alias
      // and when it is empty.
      return StringUtil.nullize(super.getName());
    }
    return null;
  }

  @Override
  public PhpReference getTargetReference() {
    // The first child that is a PhpReference is treated as the imported target.
    return PhpPsiUtil.getChildByCondition(this, PhpReference.INSTANCEOF);
  }

  @Override
  public boolean isTraitImport() {
    // Whether this is a trait import depends on the enclosing use list, so an entry with no list
    // is never a trait import.
    final PhpUseList parent = getUseList(this);
    return parent != null && parent.isTraitImport();
  }

  public static boolean resolvesToClass(@NotNull PhpUse use) {
    final PhpReference reference = use.getTargetReference();
    // Resolves the target globally and accepts the entry if any candidate is a PhpClass. A missing
    // reference gives false.
    return reference != null && reference.resolveGlobal(false).stream().anyMatch(element -> element instanceof PhpClass);
  }

  @Override
  public boolean isOfConst() {
    return PhpPsiUtil.getChildOfType(this, PhpTokenTypes.kwCONST) != null;
  }

  @Override
  public boolean isOfFunction() {
    return PhpPsiUtil.getChildOfType(this, PhpTokenTypes.kwFUNCTION) != null;
  }

  public static @Nullable PhpUseList getUseList(final @Nullable PsiElement use) {
    // The search starts at the parent, not the element itself. It returns the first PhpUseList and
    // stops at a Statement.
    return PhpPsiUtil.getParentByCondition(use, true, PhpUseList.INSTANCEOF, Statement.INSTANCEOF);
  }

  public static boolean isOfConst(final @NotNull PhpUse use) {
    // The keyword may sit on the entry, as in use A\{function f}, or on the whole list, as in use
    // function A\{f}, so both levels are checked.
    if (use.isOfConst()) {
      return true;
    }
    final var useList = getUseList(use);
    return useList != null && useList.isOfConst();
  }

  public static boolean isOfFunction(final @NotNull PhpUse use) {
    if (use.isOfFunction()) {
      return true;
    }
    final var useList = getUseList(use);
    return useList != null && useList.isOfFunction();
  }

  public static @NotNull String getReferenceText(final @NotNull PhpUse use) {
    final PhpReference targetReference = use.getTargetReference();
    return targetReference != null ? targetReference.getText() : "";
  }

  @Override
  public @NotNull SearchScope getUseScope() {
    // Usage searches are confined to the scope found for the use operator. When none is found, the
    // default scope applies.
    PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(this);
    return scopeForUseOperator != null ? new LocalSearchScope(scopeForUseOperator) : super.getUseScope();
  }
}
