// Stand-in for the IDE platform's TemplateXmlBlock: a block of markup text inside a template file (one line of it; the markup is not parsed further).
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

public class TemplateXmlBlock implements Block {
  private final TextRange myRange;
  private final Indent myIndent;

  public TemplateXmlBlock(@NotNull TextRange range, @Nullable Indent indent) {
    myRange = range;
    myIndent = indent;
  }

  @Override public @NotNull TextRange getTextRange() { return myRange; }
  @Override public @NotNull List<Block> getSubBlocks() { return List.of(); }
  @Override public @Nullable Wrap getWrap() { return null; }
  @Override public @Nullable Indent getIndent() { return myIndent; }
  @Override public @Nullable Alignment getAlignment() { return null; }
  @Override public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) { return null; }
  @Override public @NotNull ChildAttributes getChildAttributes(int newChildIndex) { return new ChildAttributes(Indent.getNoneIndent(), null); }
  @Override public boolean isIncomplete() { return false; }
  @Override public boolean isLeaf() { return true; }

  @Override
  public String toString() { return getClass().getSimpleName() + " " + myRange; }
}
