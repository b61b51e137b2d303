// Stand-in for the IDE platform's HighlighterColors: the keys for plain text and bad characters.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public final class HighlighterColors {
  public static final TextAttributesKey TEXT = TextAttributesKey.createTextAttributesKey("TEXT");
  public static final TextAttributesKey BAD_CHARACTER = TextAttributesKey.createTextAttributesKey("BAD_CHARACTER");

  private HighlighterColors() {
  }
}
