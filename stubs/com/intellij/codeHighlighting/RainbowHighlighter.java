// Stand-in for the IDE platform's RainbowHighlighter: the rainbow color keys and their demo-text palette.
package com.intellij.codeHighlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public final class RainbowHighlighter {
  public static final TextAttributesKey[] RAINBOW_COLOR_KEYS = new TextAttributesKey[5];

  static {
    for (int i = 0; i < RAINBOW_COLOR_KEYS.length; i++) {
      RAINBOW_COLOR_KEYS[i] = TextAttributesKey.createTextAttributesKey("RAINBOW_COLOR" + i);
    }
  }

  private RainbowHighlighter() {
  }

  /** One line a rainbow color, each a tagged "Color#N", every line starting with the indent. */
  public static @NotNull String generatePaletteExample(@NotNull String indent) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < RAINBOW_COLOR_KEYS.length; i++) {
      String tag = RAINBOW_COLOR_KEYS[i].getExternalName();
      sb.append(indent).append('<').append(tag).append(">Color#").append(i + 1).append("</").append(tag).append('>');
    }
    return sb.toString();
  }

  /** The tags of the palette example mapped to their keys; a new map each call. */
  public static @NotNull Map<String, TextAttributesKey> createRainbowHLM() {
    Map<String, TextAttributesKey> map = new HashMap<>();
    for (TextAttributesKey key : RAINBOW_COLOR_KEYS) {
      map.put(key.getExternalName(), key);
    }
    return map;
  }
}
