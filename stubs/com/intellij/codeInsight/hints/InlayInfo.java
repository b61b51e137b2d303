// Stand-in for the IDE platform's InlayInfo: one inline hint (text shown at an offset, before or after it).
package com.intellij.codeInsight.hints;

import org.jetbrains.annotations.NotNull;

public final class InlayInfo {
  private final String myText;
  private final int myOffset;
  private final boolean myShowOnlyIfExistedBefore;
  private final boolean myFilterable;
  private final boolean myRelatesToPrecedingText;

  public InlayInfo(@NotNull String text, int offset) {
    this(text, offset, false, true, false);
  }

  public InlayInfo(@NotNull String text, int offset, boolean isShowOnlyIfExistedBefore, boolean isFilterByBlacklist,
                   boolean relatesToPrecedingText) {
    myText = text;
    myOffset = offset;
    myShowOnlyIfExistedBefore = isShowOnlyIfExistedBefore;
    myFilterable = isFilterByBlacklist;
    myRelatesToPrecedingText = relatesToPrecedingText;
  }

  public @NotNull String getText() { return myText; }

  public int getOffset() { return myOffset; }

  public boolean isShowOnlyIfExistedBefore() { return myShowOnlyIfExistedBefore; }

  public boolean isFilterByBlacklist() { return myFilterable; }

  public boolean getRelatesToPrecedingText() { return myRelatesToPrecedingText; }

  @Override
  public boolean equals(Object o) {
    return o instanceof InlayInfo && ((InlayInfo)o).myOffset == myOffset && ((InlayInfo)o).myText.equals(myText);
  }

  @Override
  public int hashCode() { return myText.hashCode() * 31 + myOffset; }

  @Override
  public String toString() { return myOffset + ":" + myText; }
}
