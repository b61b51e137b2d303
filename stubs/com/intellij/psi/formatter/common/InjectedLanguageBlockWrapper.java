// Stand-in for the IDE platform's InjectedLanguageBlockWrapper: a block of injected code with its range moved into the host's text.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class InjectedLanguageBlockWrapper implements Block {
  private final Block myOriginal;
  private final int myShift;
  private final Indent myIndent;
  private List<Block> mySubBlocks;

  InjectedLanguageBlockWrapper(@NotNull Block original, int shift, @Nullable Indent indent) {
    myOriginal = original;
    myShift = shift;
    myIndent = indent;
  }

  /**
   * The whole range is shifted; the platform's wrapper first cuts it to the injected range.
   */
  @Override public @NotNull TextRange getTextRange() { return myOriginal.getTextRange().shiftRight(myShift); }

  @Override
  public @NotNull List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = new ArrayList<>();
      for (Block child : myOriginal.getSubBlocks()) mySubBlocks.add(new InjectedLanguageBlockWrapper(child, myShift, child.getIndent()));
    }
    return mySubBlocks;
  }

  /** The original block's spacing between the children the wrappers stand for. */
  @Override
  public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    Block original1 = child1 instanceof InjectedLanguageBlockWrapper ? ((InjectedLanguageBlockWrapper)child1).myOriginal : child1;
    Block original2 = child2 instanceof InjectedLanguageBlockWrapper ? ((InjectedLanguageBlockWrapper)child2).myOriginal : child2;
    return myOriginal.getSpacing(original1, original2);
  }

  @Override public @Nullable Wrap getWrap() { return myOriginal.getWrap(); }
  @Override public @Nullable Indent getIndent() { return myIndent; }
  @Override public @Nullable Alignment getAlignment() { return myOriginal.getAlignment(); }
  @Override public @NotNull ChildAttributes getChildAttributes(int newChildIndex) { return myOriginal.getChildAttributes(newChildIndex); }
  @Override public boolean isIncomplete() { return myOriginal.isIncomplete(); }
  @Override public boolean isLeaf() { return myOriginal.isLeaf(); }
}
