/*
 * Defines the text attribute keys used to color Blade tokens, each with a fallback from the
 * platform defaults so a scheme without its own setting still colors them.
 */
package com.jetbrains.php.blade.highlighter;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import org.jetbrains.annotations.NonNls;

public class BladeHighlighter {
  /**
   * Prefixes the name, so for example "COMMENT" becomes the scheme key BLADE_COMMENT.
   */
  private static TextAttributesKey create(@NonNls String name, TextAttributesKey fallbackKey) {
    return TextAttributesKey.createTextAttributesKey("BLADE_" + name, fallbackKey);
  }

  public static final TextAttributesKey COMMENT = create("COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey BAD_CHARACTER = create("BAD_CHARACTER", HighlighterColors.BAD_CHARACTER);
  public static final TextAttributesKey DIRECTIVE = create("DIRECTIVE", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey TEXT_BLOCK_BOUNDARY = create("TEXT_BLOCK_BOUNDARY", DefaultLanguageHighlighterColors.BRACES);

  /**
   * Built without create, so its external name is plain BACKGROUND rather than BLADE_BACKGROUND;
   * renaming it would change the key under which color schemes store its setting.
   */
  public static final TextAttributesKey BACKGROUND =
          TextAttributesKey.createTextAttributesKey("BACKGROUND", DefaultLanguageHighlighterColors.TEMPLATE_LANGUAGE_COLOR);
}
