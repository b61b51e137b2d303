// Stand-in for the IDE platform's LazyParseableElement: a node that holds text and builds its children from it when they are first asked for.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LazyParseableElement extends CompositeElement {
  private CharSequence myText;
  private boolean myParsing;
  private volatile boolean myParsed;

  public LazyParseableElement(@NotNull IElementType type, @Nullable CharSequence text) {
    super(type);
    myText = text == null ? null : text.toString();
  }

  public boolean isParsed() { return myText == null; }

  /** Builds the children from the held text, once; a thread that asks while another one parses waits for the children. */
  protected void ensureParsed() {
    if (myParsed) return;
    synchronized (this) {
      ensureParsedLocked();
    }
  }

  private void ensureParsedLocked() {
    if (myText == null || myParsing) return;
    myParsing = true;
    try {
      ASTNode first = null;
      if (getElementType() instanceof ILazyParseableElementTypeBase lazyType && myText.length() > 0) {
        first = lazyType.parseContents(this);
      }
      if (first == null && myText.length() > 0) {
        // nothing parses the text: it stays one plain token
        first = new com.intellij.psi.impl.source.tree.LeafPsiElement(getElementType(), myText);
      }
      String text = myText.toString();
      myText = null;
      for (TreeElement node = (TreeElement)first; node != null; ) {
        TreeElement next = node.myNext;
        rawAddChildren(node);
        node = next;
      }
      myParsed = true;
      if (!getChars().toString().equals(text)) {
        throw new IllegalStateException("the parsed children of " + getElementType() + " do not give back its text");
      }
    }
    finally {
      myParsing = false;
    }
  }

  @Override public TreeElement getFirstChildNode() { ensureParsed(); return super.getFirstChildNode(); }
  @Override public TreeElement getLastChildNode() { ensureParsed(); return super.getLastChildNode(); }

  @Override
  public @NotNull CharSequence getChars() {
    CharSequence text = myText;
    return text != null ? text : super.getChars();
  }

  @Override
  public int getTextLength() {
    CharSequence text = myText;
    return text != null ? text.length() : super.getTextLength();
  }

  /** The text the node was created with, whether or not it has been parsed. */
  public @NotNull CharSequence getBuffer() { return getChars(); }
}
