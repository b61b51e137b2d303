// Stand-in for the IDE platform's MarkupModel: the highlighters drawn over an editor's document.
package com.intellij.openapi.editor.markup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MarkupModel {
  @NotNull RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, @Nullable TextAttributes attributes,
                                                @NotNull HighlighterTargetArea targetArea);

  void removeHighlighter(@NotNull RangeHighlighter highlighter);

  RangeHighlighter @NotNull [] getAllHighlighters();

  void removeAllHighlighters();
}
