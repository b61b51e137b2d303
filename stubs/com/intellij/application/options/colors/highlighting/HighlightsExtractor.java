// Stand-in for the IDE platform's HighlightsExtractor: strips <tag>...</tag> markup from demo text, collecting the tagged ranges.
package com.intellij.application.options.colors.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public class HighlightsExtractor {
  private final Map<String, TextAttributesKey> myTags;

  public HighlightsExtractor(@Nullable Map<String, TextAttributesKey> tags) {
    myTags = tags == null ? Map.of() : tags;
  }

  /**
   * Returns the text without the known tags; each tagged range is added to {@code highlights}
   * with offsets in the returned text. Unknown tags stay in the text.
   */
  public @NotNull String extractHighlights(@NotNull String text, @NotNull List<HighlightData> highlights) {
    StringBuilder result = new StringBuilder();
    Deque<HighlightData> open = new ArrayDeque<>();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '<') {
        int close = text.indexOf('>', i);
        if (close > i) {
          boolean closing = text.charAt(i + 1) == '/';
          String name = text.substring(closing ? i + 2 : i + 1, close);
          TextAttributesKey key = myTags.get(name);
          if (key != null) {
            if (closing) {
              for (HighlightData data : open) {
                if (data.getHighlightKey() == key) {
                  data.setEndOffset(result.length());
                  open.remove(data);
                  break;
                }
              }
            }
            else {
              HighlightData data = new HighlightData(result.length(), key);
              open.push(data);
              highlights.add(data);
            }
            i = close + 1;
            continue;
          }
        }
      }
      result.append(c);
      i++;
    }
    return result.toString();
  }
}
