// Stand-in for the IDE platform's LeafElement: a token of the syntax tree with its text.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LeafElement extends TreeElement {
  private final CharSequence myText;

  protected LeafElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type);
    myText = text.toString();
  }

  @Override public @NotNull CharSequence getChars() { return myText; }
  @Override public @NotNull String getText() { return myText.toString(); }
  @Override public int getTextLength() { return myText.length(); }

  @Override
  public @Nullable ASTNode findLeafElementAt(int offset) {
    return offset >= 0 && offset < getTextLength() ? this : null;
  }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + getElementType() + ")"; }

  /** Replaces this token in its parent by a token of the same type with the given text; returns the new token. */
  public @NotNull LeafElement replaceWithText(@NotNull String newText) {
    // Unlike the platform, no user data is copied to the new token.
    LeafElement replacement = com.intellij.lang.ASTFactory.leaf(getElementType(), newText);
    ASTNode parent = getTreeParent();
    if (parent == null) throw new IllegalStateException("a token without a parent cannot be replaced: " + this);
    parent.replaceChild(this, replacement);
    return replacement;
  }
}
