// Stand-in for the IDE platform's HighlightData: a range of demo text with the key it is shown in.
package com.intellij.application.options.colors.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;

public class HighlightData {
  private final int myStartOffset;
  private int myEndOffset;
  private final TextAttributesKey myHighlightType;

  public HighlightData(int startOffset, @NotNull TextAttributesKey highlightType) {
    this(startOffset, -1, highlightType);
  }

  public HighlightData(int startOffset, int endOffset, @NotNull TextAttributesKey highlightType) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myHighlightType = highlightType;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public void setEndOffset(int endOffset) {
    myEndOffset = endOffset;
  }

  public @NotNull TextAttributesKey getHighlightKey() {
    return myHighlightType;
  }
}
