// Stand-in for the IDE platform's CompositeTemplateBlock: groups template and markup blocks into one block; the layout between them stays.
package com.intellij.xml.template.formatter;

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

public class CompositeTemplateBlock implements Block {
  private final List<Block> mySubBlocks;

  public CompositeTemplateBlock(@NotNull List<Block> subBlocks) {
    mySubBlocks = subBlocks;
  }

  /** From the first child's start to the last child's end. */
  @Override
  public @NotNull TextRange getTextRange() {
    return new TextRange(mySubBlocks.get(0).getTextRange().getStartOffset(), mySubBlocks.get(mySubBlocks.size() - 1).getTextRange().getEndOffset());
  }

  @Override public @NotNull List<Block> getSubBlocks() { return mySubBlocks; }
  @Override public @Nullable Wrap getWrap() { return null; }
  @Override public @Nullable Indent getIndent() { return null; }
  @Override public @Nullable Alignment getAlignment() { return null; }
  @Override public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) { return null; }
  @Override public @NotNull ChildAttributes getChildAttributes(int newChildIndex) { return new ChildAttributes(Indent.getNoneIndent(), null); }
  @Override public boolean isIncomplete() { return false; }
  @Override public boolean isLeaf() { return false; }
}
