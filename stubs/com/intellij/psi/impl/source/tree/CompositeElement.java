// Stand-in for the IDE platform's CompositeElement: an inner node of the syntax tree; its PSI comes from the language's parser definition.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeElement extends TreeElement {
  TreeElement myFirstChild;
  TreeElement myLastChild;
  private volatile PsiElement myWrapper;
  private int myCachedLength = -1;
  private int myCachedLengthStamp = -1;

  public CompositeElement(@NotNull IElementType type) { super(type); }

  @Override public TreeElement getFirstChildNode() { return myFirstChild; }
  @Override public TreeElement getLastChildNode() { return myLastChild; }

  @Override
  public @NotNull CharSequence getChars() {
    StringBuilder text = new StringBuilder();
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) text.append(child.getChars());
    return text;
  }

  @Override
  public int getTextLength() {
    if (myCachedLengthStamp == ourModificationCount) return myCachedLength;
    int length = 0;
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) length += child.getTextLength();
    myCachedLength = length;
    myCachedLengthStamp = ourModificationCount;
    return length;
  }

  @Override
  public @Nullable ASTNode findLeafElementAt(int offset) {
    int start = 0;
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      int length = child.getTextLength();
      if (offset < start + length) return child.findLeafElementAt(offset - start);
      start += length;
    }
    return null;
  }

  /** Appends a node at the end without touching any PSI: what the tree builder does. */
  public void rawAddChildren(@NotNull TreeElement child) {
    if (child.myParent != null) child.rawRemove();
    child.myParent = this;
    child.myPrev = myLastChild;
    // Only this one node is added, unlike the platform's rawAddChildren, which also adds the nodes
    // that follow it.
    child.myNext = null;
    if (myLastChild != null) myLastChild.myNext = child; else myFirstChild = child;
    myLastChild = child;
    changed();
  }

  void rawRemoveChild(@NotNull TreeElement child) {
    if (child.myPrev != null) child.myPrev.myNext = child.myNext; else myFirstChild = child.myNext;
    if (child.myNext != null) child.myNext.myPrev = child.myPrev; else myLastChild = child.myPrev;
    child.myParent = null;
    child.myPrev = null;
    child.myNext = null;
    changed();
  }

  @Override public void addChild(@NotNull ASTNode child) { addChild(child, null); }

  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    // No PSI tree change events are sent here, unlike the platform, whose addChild reports the
    // change to listeners.
    rawAddChild(child, anchorBefore);
    ChangeUtil.subtreeChanged(this);
  }

  void rawAddChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    getFirstChildNode(); // a lazily parsed node builds its children before it takes new ones
    TreeElement node = (TreeElement)child;
    if (anchorBefore == null) {
      rawAddChildren(node);
      return;
    }
    TreeElement anchor = (TreeElement)anchorBefore;
    if (anchor.myParent != this) throw new IllegalArgumentException("anchor is not a child of this node");
    if (node.myParent != null) node.rawRemove();
    node.myParent = this;
    node.myNext = anchor;
    node.myPrev = anchor.myPrev;
    if (anchor.myPrev != null) anchor.myPrev.myNext = node; else myFirstChild = node;
    anchor.myPrev = node;
    changed();
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
    if (((TreeElement)child).myParent != this) throw new IllegalArgumentException("not a child of this node");
    rawRemoveChild((TreeElement)child);
    ChangeUtil.subtreeChanged(this);
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    if (((TreeElement)oldChild).myParent != this) throw new IllegalArgumentException("not a child of this node");
    rawAddChild(newChild, oldChild);
    rawRemoveChild((TreeElement)oldChild);
    ChangeUtil.subtreeChanged(this);
  }

  @Override
  public PsiElement getPsi() {
    PsiElement psi = myWrapper;
    if (psi == null) {
      synchronized (this) {
        if (myWrapper == null) myWrapper = createPsiNoLock();
        psi = myWrapper;
      }
    }
    return psi;
  }

  /** Creates the node's PSI through the parser definition of the node type's language. */
  protected PsiElement createPsiNoLock() {
    Language language = getElementType().getLanguage();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition != null) return definition.createElement(this);
    return new ASTWrapperPsiElement(this);
  }

  public void setPsi(@NotNull PsiElement psi) { myWrapper = psi; }

  /** The node's PSI if it has been made, without making it. */
  @Nullable PsiElement getCachedPsi() { return myWrapper; }
}
