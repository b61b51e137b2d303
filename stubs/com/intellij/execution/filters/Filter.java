// Stand-in for the IDE platform's Filter: finds links (or highlighting) in a line of console text.
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];

  /**
   * @param entireLength the length of the console text up to the end of this line, so the line starts at entireLength - line.length()
   */
  @Nullable Result applyFilter(@NotNull String line, int entireLength);

  class ResultItem {
    private final int highlightStartOffset;
    private final int highlightEndOffset;
    private final HyperlinkInfo hyperlinkInfo;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
      this.highlightStartOffset = highlightStartOffset;
      this.highlightEndOffset = highlightEndOffset;
      this.hyperlinkInfo = hyperlinkInfo;
    }

    /**
     * highlightAttributes is dropped here; the platform's ResultItem keeps them to colour the
     * range.
     */
    public ResultItem(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo, @Nullable Object highlightAttributes) {
      this(highlightStartOffset, highlightEndOffset, hyperlinkInfo);
    }

    public int getHighlightStartOffset() { return highlightStartOffset; }

    public int getHighlightEndOffset() { return highlightEndOffset; }

    public @Nullable HyperlinkInfo getHyperlinkInfo() { return hyperlinkInfo; }
  }

  class Result extends ResultItem {
    private final List<ResultItem> myResultItems;

    public Result(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
      super(highlightStartOffset, highlightEndOffset, hyperlinkInfo);
      myResultItems = List.of(this);
    }

    public Result(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo, @Nullable Object highlightAttributes) {
      this(highlightStartOffset, highlightEndOffset, hyperlinkInfo);
    }

    public Result(@NotNull List<? extends ResultItem> resultItems) {
      super(resultItems.isEmpty() ? 0 : resultItems.get(0).getHighlightStartOffset(),
            resultItems.isEmpty() ? 0 : resultItems.get(0).getHighlightEndOffset(),
            resultItems.isEmpty() ? null : resultItems.get(0).getHyperlinkInfo());
      myResultItems = new ArrayList<>(resultItems);
    }

    public @NotNull List<ResultItem> getResultItems() { return myResultItems; }
  }
}
