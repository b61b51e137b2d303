// Stand-in for the IDE platform's TreeElement: the common part of the syntax tree's leaf and composite nodes.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeElement extends UserDataHolderBase implements ASTNode, Cloneable {
  /** Counts changes of any tree, so that cached offsets are computed again after a change. */
  static volatile int ourModificationCount;

  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  private int myCachedStart = -1;
  private int myCachedStamp = -1;

  protected TreeElement(@NotNull IElementType type) { myType = type; }

  @Override public @NotNull IElementType getElementType() { return myType; }
  @Override public CompositeElement getTreeParent() { return myParent; }
  @Override public TreeElement getTreeNext() { return myNext; }
  @Override public TreeElement getTreePrev() { return myPrev; }

  @Override
  public int getStartOffset() {
    if (myParent == null) return 0;
    if (myCachedStamp == ourModificationCount) return myCachedStart;
    int offset = myParent.getStartOffset();
    for (TreeElement prev = myPrev; prev != null; prev = prev.myPrev) offset += prev.getTextLength();
    myCachedStart = offset;
    myCachedStamp = ourModificationCount;
    return offset;
  }

  public int getStartOffsetInParent() {
    return myParent == null ? 0 : getStartOffset() - myParent.getStartOffset();
  }

  @Override public @NotNull TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override public @NotNull String getText() { return getChars().toString(); }

  @Override public boolean textContains(char c) {
    CharSequence chars = getChars();
    for (int i = 0; i < chars.length(); i++) if (chars.charAt(i) == c) return true;
    return false;
  }

  public boolean textMatches(@NotNull CharSequence text) { return getChars().toString().contentEquals(text); }

  @Override public TreeElement getFirstChildNode() { return null; }
  @Override public TreeElement getLastChildNode() { return null; }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(ASTNode.EMPTY_ARRAY);
  }

  @Override public @Nullable ASTNode findChildByType(@NotNull IElementType type) { return findChildByType(type, null); }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull IElementType type, @Nullable ASTNode anchor) {
    for (ASTNode child = anchor != null ? anchor : getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  @Override public @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet) { return findChildByType(typesSet, null); }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet, @Nullable ASTNode anchor) {
    for (ASTNode child = anchor != null ? anchor : getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (typesSet.contains(child.getElementType())) return child;
    }
    return null;
  }

  @Override public void addChild(@NotNull ASTNode child) { throw new UnsupportedOperationException("a leaf has no children"); }
  @Override public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) { throw new UnsupportedOperationException("a leaf has no children"); }
  @Override public void removeChild(@NotNull ASTNode child) { throw new UnsupportedOperationException("a leaf has no children"); }
  @Override public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) { throw new UnsupportedOperationException("a leaf has no children"); }

  @Override
  public <T extends PsiElement> T getPsi(@NotNull Class<T> clazz) {
    PsiElement psi = getPsi();
    if (!clazz.isInstance(psi)) throw new AssertionError("unexpected psi class: " + psi + " for " + clazz);
    return clazz.cast(psi);
  }

  /** The file node at the top of this tree, or null for a detached node. */
  public @Nullable FileElement getFileElement() {
    TreeElement node = this;
    while (node.myParent != null) node = node.myParent;
    return node instanceof FileElement ? (FileElement)node : null;
  }

  public void rawRemove() {
    if (myParent != null) myParent.rawRemoveChild(this);
  }

  static void changed() { ourModificationCount++; }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myType + ")"; }
}
