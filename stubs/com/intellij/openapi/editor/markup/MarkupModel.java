// Stand-in for the IDE platform's MarkupModel: the highlighters drawn over an editor's document.
package com.intellij.openapi.editor.markup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MarkupModel {
  @NotNull RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, @Nullable TextAttributes attributes,
                                                @NotNull HighlighterTargetArea targetArea);

  /** A highlighter drawn with the attributes of the key in the current color scheme. */
  default @NotNull RangeHighlighter addRangeHighlighter(@Nullable com.intellij.openapi.editor.colors.TextAttributesKey textAttributesKey,
                                                        int startOffset, int endOffset, int layer, @NotNull HighlighterTargetArea targetArea) {
    // The key is resolved once, from the global scheme, unlike the platform, which keeps the key
    // and looks it up in each editor's scheme.
    return addRangeHighlighter(startOffset, endOffset, layer,
                               textAttributesKey == null ? null : com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme().getAttributes(textAttributesKey),
                               targetArea);
  }

  void removeHighlighter(@NotNull RangeHighlighter highlighter);

  RangeHighlighter @NotNull [] getAllHighlighters();

  void removeAllHighlighters();
}
