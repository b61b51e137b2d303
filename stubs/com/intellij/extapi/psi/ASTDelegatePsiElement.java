// Stand-in for the IDE platform's ASTDelegatePsiElement: a PSI element that answers through its syntax-tree node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class ASTDelegatePsiElement extends UserDataHolderBase implements PsiElement {
  @Override public abstract ASTNode getNode();

  @Override
  public @NotNull Project getProject() {
    PsiFile file = getContainingFile();
    if (file == null) throw new IllegalStateException("the element is not in a file: " + this);
    return file.getProject();
  }

  @Override public @NotNull Language getLanguage() { return getNode().getElementType().getLanguage(); }
  @Override public PsiManager getManager() { return SharedImplUtil.getManagerByTree(getNode()); }
  @Override public PsiElement @NotNull [] getChildren() { return SharedImplUtil.getChildren(getNode()); }
  @Override public PsiElement getParent() { return SharedImplUtil.getParent(getNode()); }
  @Override public PsiElement getFirstChild() { return SharedImplUtil.getFirstChild(getNode()); }
  @Override public PsiElement getLastChild() { return SharedImplUtil.getLastChild(getNode()); }
  @Override public PsiElement getNextSibling() { return SharedImplUtil.getNextSibling(getNode()); }
  @Override public PsiElement getPrevSibling() { return SharedImplUtil.getPrevSibling(getNode()); }
  @Override public PsiFile getContainingFile() { return SharedImplUtil.getContainingFile(getNode()); }
  @Override public TextRange getTextRange() { return getNode().getTextRange(); }
  @Override public int getStartOffsetInParent() {
    ASTNode parent = getNode().getTreeParent();
    return parent == null ? 0 : getNode().getStartOffset() - parent.getStartOffset();
  }
  @Override public int getTextLength() { return getNode().getTextLength(); }
  @Override public @Nullable PsiElement findElementAt(int offset) { return SharedImplUtil.findElementAt(getNode(), offset); }
  @Override public int getTextOffset() { return getNode().getStartOffset(); }
  @Override public String getText() { return getNode().getText(); }
  @Override public char @NotNull [] textToCharArray() { return getText().toCharArray(); }
  @Override public boolean textMatches(@NotNull CharSequence text) { return getNode().getText().contentEquals(text); }
  @Override public boolean textContains(char c) { return getNode().textContains(c); }
  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitElement(this); }
  @Override public void acceptChildren(@NotNull PsiElementVisitor visitor) { SharedImplUtil.acceptChildren(this, visitor); }
  /** Valid while it is in a file: an element of a subtree that an edit took out of its file is no longer. */
  @Override public boolean isValid() {
    return getContainingFile() != null;
  }

  protected @Nullable PsiElement findChildByType(@NotNull IElementType type) {
    ASTNode node = getNode().findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  protected @Nullable PsiElement findChildByType(@NotNull TokenSet types) {
    ASTNode node = getNode().findChildByType(types);
    return node == null ? null : node.getPsi();
  }

  protected @NotNull PsiElement findNotNullChildByType(@NotNull IElementType type) {
    PsiElement child = findChildByType(type);
    if (child == null) throw new IllegalStateException(type + " is missing in " + this);
    return child;
  }

  protected PsiElement @NotNull [] findChildrenByType(@NotNull IElementType type) {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) result.add(child.getPsi());
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  protected PsiElement @NotNull [] findChildrenByType(@NotNull TokenSet types) {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) result.add(child.getPsi());
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  /** The children of the node type, as an array of the class. */
  @SuppressWarnings("unchecked")
  protected <T> T @NotNull [] findChildrenByType(@NotNull IElementType type, @NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) result.add(aClass.cast(child.getPsi()));
    }
    return result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }

  /** The children of any of the node types, as an array of the class. */
  @SuppressWarnings("unchecked")
  protected <T> T @NotNull [] findChildrenByType(@NotNull TokenSet types, @NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) result.add(aClass.cast(child.getPsi()));
    }
    return result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }

  /** The child elements (leaves included) that are of the class, in order. */
  @SuppressWarnings("unchecked")
  protected <T> T @NotNull [] findChildrenByClass(@NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }

  protected <T> @Nullable T findChildByClass(@NotNull Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  /** The first child of the class; the grammar guarantees there is one. */
  protected <T> @NotNull T findNotNullChildByClass(@NotNull Class<T> aClass) {
    T child = findChildByClass(aClass);
    if (child == null) throw new IllegalStateException("No child of " + aClass.getName() + " in " + this);
    return child;
  }

  /** The element's name; an element that has none gives null. */
  public @Nullable String getName() { return null; }

  /** Removes a child node from this element's node. */
  public void deleteChildInternal(@NotNull ASTNode child) {
    getNode().removeChild(child);
  }

  public void subtreeChanged() { }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + getNode().getElementType() + ")"; }
}
