// Stand-in for the IDE platform's CompositeBlock: a formatting block grouping child blocks, spaced by a strategy.
package com.intellij.webcore.formatter;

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

public class CompositeBlock implements Block {
  private final List<Block> mySubBlocks;
  private final SpacingStrategy mySpacingStrategy;
  private final Alignment myAlignment;

  public CompositeBlock(@NotNull List<Block> subBlocks, @NotNull SpacingStrategy spacingStrategy, @Nullable Alignment alignment) {
    mySubBlocks = subBlocks;
    mySpacingStrategy = spacingStrategy;
    myAlignment = alignment;
  }

  /** From the first child's start to the last child's end. */
  @Override
  public @NotNull TextRange getTextRange() {
    if (mySubBlocks.isEmpty()) return TextRange.EMPTY_RANGE;
    return new TextRange(mySubBlocks.get(0).getTextRange().getStartOffset(), mySubBlocks.get(mySubBlocks.size() - 1).getTextRange().getEndOffset());
  }

  @Override
  public @NotNull List<Block> getSubBlocks() { return mySubBlocks; }

  @Override
  public @Nullable Wrap getWrap() { return null; }

  @Override
  public @Nullable Indent getIndent() { return null; }

  @Override
  public @Nullable Alignment getAlignment() { return myAlignment; }

  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) { return mySpacingStrategy.getSpacing(this, child1, child2); }

  @Override
  public @NotNull ChildAttributes getChildAttributes(int newChildIndex) { return new ChildAttributes(Indent.getNoneIndent(), null); }

  @Override
  public boolean isIncomplete() { return !mySubBlocks.isEmpty() && mySubBlocks.get(mySubBlocks.size() - 1).isIncomplete(); }

  @Override
  public boolean isLeaf() { return false; }
}
