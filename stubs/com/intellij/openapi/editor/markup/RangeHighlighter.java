// Stand-in for the IDE platform's RangeHighlighter: attributes drawn over a range of an editor's document.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;
import org.jetbrains.annotations.Nullable;

public interface RangeHighlighter extends RangeMarker {
  int getLayer();

  HighlighterTargetArea getTargetArea();

  @Nullable TextAttributes getTextAttributes(@Nullable com.intellij.openapi.editor.colors.EditorColorsScheme scheme);

  @Nullable GutterIconRenderer getGutterIconRenderer();

  void setGutterIconRenderer(@Nullable GutterIconRenderer renderer);
}
