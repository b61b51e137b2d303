// Stand-in for the IDE platform's formatting Block: a range of text the formatter lays out, with its children, indent, wrap, alignment and the spacing between children.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface Block {
  @NotNull TextRange getTextRange();

  @NotNull List<Block> getSubBlocks();

  @Nullable Wrap getWrap();

  @Nullable Indent getIndent();

  @Nullable Alignment getAlignment();

  @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2);

  @NotNull ChildAttributes getChildAttributes(int newChildIndex);

  boolean isIncomplete();

  boolean isLeaf();

  default @Nullable String getDebugName() { return null; }
}
