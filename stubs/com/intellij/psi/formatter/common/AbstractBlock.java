// Stand-in for the IDE platform's AbstractBlock: a formatting block over an AST node whose children are built once on request.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

public abstract class AbstractBlock implements ASTBlock {
  public static final List<Block> EMPTY = Collections.emptyList();

  protected final @NotNull ASTNode myNode;
  protected final @Nullable Wrap myWrap;
  protected final @Nullable Alignment myAlignment;
  private List<Block> mySubBlocks;

  protected AbstractBlock(@NotNull ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment) {
    myNode = node;
    myWrap = wrap;
    myAlignment = alignment;
  }

  protected abstract List<Block> buildChildren();

  @Override
  public @NotNull List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      List<Block> built = buildChildren();
      mySubBlocks = built == null || built.isEmpty() ? EMPTY : built;
    }
    return mySubBlocks;
  }

  @Override public @NotNull ASTNode getNode() { return myNode; }
  @Override public @NotNull TextRange getTextRange() { return myNode.getTextRange(); }
  @Override public @Nullable Wrap getWrap() { return myWrap; }
  @Override public @Nullable Alignment getAlignment() { return myAlignment; }
  @Override public @Nullable Indent getIndent() { return null; }
  @Override public boolean isIncomplete() { return false; }
  @Override public boolean isLeaf() { return myNode.getFirstChildNode() == null; }

  /** The indent of a child added at the end (used by Enter). */
  protected @Nullable Indent getChildIndent() { return null; }

  @Override
  public @NotNull ChildAttributes getChildAttributes(int newChildIndex) {
    // Alignment is always null here; the platform passes the first alignment found among the
    // sub-blocks.
    return new ChildAttributes(getChildIndent(), null);
  }

  @Override
  public String toString() { return myNode.getElementType() + " " + getTextRange(); }
}
