/*
 * PSI element for a whole PHP use list. It covers a namespace use statement, possibly with a
 * braced group, a trait use inside a class, or a parenthesized list of variables. Declarations are
 * the PhpUse children of the braces node when there is one, and otherwise of the list itself.
 * getTrailingComma finds a comma left just before the closing brace or parenthesis.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.stubs.PhpUseListStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUseListImpl extends PhpPsiElementImpl<PhpUseListStub> implements PhpUseList {

  public PhpUseListImpl(final ASTNode node) {
    super(node);
  }

  public PhpUseListImpl(final PhpUseListStub stub) {
    super(stub, (IStubElementType)PhpElementTypes.USE_LIST);
  }

  @Override
  public PhpUse @NotNull [] getDeclarations() {
    // In a grouped use such as use A\{B, C}, the entries sit under the braces node, so that node
    // is searched instead of the list.
    final PsiElement parent = PhpPsiUtil.getChildOfType(this, PhpElementTypes.USE_BRACES);
    final List<PhpUse> children = PhpPsiUtil.getChildren(parent != null ? parent : this, PhpUse.INSTANCEOF);
    // Returns the shared empty array instead of allocating one when there are no entries.
    return !children.isEmpty() ? children.toArray(PhpUse.EMPTY_ARRAY) : PhpUse.EMPTY_ARRAY;
  }

  @Override
  public @Nullable PhpNamespaceReference getNamespaceReference() {
    final PsiElement parent = PhpPsiUtil.getChildOfType(this, PhpElementTypes.USE_BRACES);
    // The common namespace reference is searched only among the braces node's children, so it
    // belongs to grouped uses.
    return PhpPsiUtil.getChildByCondition(parent, PhpNamespaceReference.INSTANCEOF);
  }

  @Override
  public boolean isTraitImport() {
    // A list whose stub-or-PSI parent is a class is a trait use. The check works on stubs without
    // loading the AST.
    return PsiTreeUtil.getStubOrPsiParent(this) instanceof PhpClass;
  }

  @Override
  public boolean isOfConst() {
    return PhpPsiUtil.getChildOfType(this, PhpTokenTypes.kwCONST) != null;
  }

  @Override
  public boolean isOfFunction() {
    return PhpPsiUtil.getChildOfType(this, PhpTokenTypes.kwFUNCTION) != null;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpUseList(this);
  }

  public static @Nullable PsiElement getTrailingComma(final @NotNull PhpUseList useList) {
    final PsiElement braces = PhpPsiUtil.getChildOfType(useList, PhpElementTypes.USE_BRACES);
    if (braces != null) {
      final Condition<PsiElement> skip = Conditions.or(PhpPsiUtil.PSI_WHITE_SPACE_INSTANCEOF, PhpPsiUtil.PSI_COMMENT_INSTANCEOF);
      // Starts at the braces node's last child and steps back over whitespace and comments. A
      // comma found there is trailing, as in use A\{B, C,}.
      final PsiElement element = PhpPsiUtil.getPrevSibling(braces.getLastChild(), skip);
      return PhpPsiUtil.isOfType(element, PhpTokenTypes.opCOMMA) ? element : null;
    }
    else { // parenthesized list: look back from the closing parenthesis
      final PsiElement paren = useList.getLastChild();
      // Only a list ending in a closing parenthesis is searched; any other ending has no trailing
      // comma.
      if (paren == null || paren.getNode().getElementType() != PhpTokenTypes.chRPAREN) {
        return null;
      }
      // Scans back to the nearest Variable or comma. In ($a, $b,) the comma comes first and is
      // returned, while ($a, $b) reaches $b first and gives null.
      final PsiElement element = PhpPsiUtil.getPrevSiblingByCondition(paren, e -> e instanceof Variable || PhpPsiUtil.isOfType(e, PhpTokenTypes.opCOMMA));
      return PhpPsiUtil.isOfType(element, PhpTokenTypes.opCOMMA) ? element : null;
    }
  }
}
