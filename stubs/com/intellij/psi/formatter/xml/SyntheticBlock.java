// Stand-in for the IDE platform's SyntheticBlock: markup blocks grouped under one block that has no node of its own.
package com.intellij.psi.formatter.xml;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class SyntheticBlock implements Block {
  private final List<Block> mySubBlocks;
  private final Indent myIndent;
  private final Indent myChildIndent;

  /**
   * Parent and policy are dropped here; the platform's synthetic block keeps both.
   */
  public SyntheticBlock(@NotNull List<Block> subBlocks, @Nullable Block parent, @Nullable Indent indent, XmlFormattingPolicy policy,
                        @Nullable Indent childIndent) {
    mySubBlocks = subBlocks;
    myIndent = indent;
    myChildIndent = childIndent;
  }

  /** From the first child's start to the last child's end. */
  @Override
  public @NotNull TextRange getTextRange() {
    return new TextRange(mySubBlocks.get(0).getTextRange().getStartOffset(), mySubBlocks.get(mySubBlocks.size() - 1).getTextRange().getEndOffset());
  }

  @Override public @NotNull List<Block> getSubBlocks() { return mySubBlocks; }
  @Override public @Nullable Wrap getWrap() { return null; }
  @Override public @Nullable Indent getIndent() { return myIndent; }
  @Override public @Nullable Alignment getAlignment() { return null; }
  /** The markup between the blocks is not parsed here, so its layout stays. */
  @Override public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) { return null; }
  @Override public @NotNull ChildAttributes getChildAttributes(int newChildIndex) { return new ChildAttributes(myChildIndent, null); }
  @Override public boolean isIncomplete() { return false; }
  @Override public boolean isLeaf() { return false; }
}
