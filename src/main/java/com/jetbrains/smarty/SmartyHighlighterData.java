package com.jetbrains.smarty;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

/**
 * Color keys of Smarty tokens, each falling back on a default language color.
 */
public final class SmartyHighlighterData {
  /**
   * Holds constants only and is never instantiated.
   */
  private SmartyHighlighterData() {
  }

  /**
   * The external names, as "SMARTY_BAD_CHARACTER", identify these colors in saved color schemes,
   * so renaming one loses its customizations; the second argument is used when a scheme sets
   * nothing.
   */
  public static final TextAttributesKey BAD_CHARACTER = TextAttributesKey.createTextAttributesKey("SMARTY_BAD_CHARACTER", HighlighterColors.BAD_CHARACTER);
  public static final TextAttributesKey BRACKETS = TextAttributesKey.createTextAttributesKey("SMARTY_BRACKETS", DefaultLanguageHighlighterColors.BRACES);
  public static final TextAttributesKey COMMENT = TextAttributesKey.createTextAttributesKey("SMARTY_COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT);
  public static final TextAttributesKey IDENTIFIER = TextAttributesKey.createTextAttributesKey("SMARTY_IDENTIFIER", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey KEYWORD = TextAttributesKey.createTextAttributesKey("SMARTY_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey NUMBER = TextAttributesKey.createTextAttributesKey("SMARTY_NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey OPERATION_SIGN = TextAttributesKey.createTextAttributesKey("SMARTY_OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN);
  public static final TextAttributesKey STRING = TextAttributesKey.createTextAttributesKey("SMARTY_STRING", DefaultLanguageHighlighterColors.STRING);
  /** The background of everything Smarty, under the token's own color. */
  public static final TextAttributesKey SMARTY_TEMPLATE = TextAttributesKey.createTextAttributesKey("SMARTY_TEMPLATE", DefaultLanguageHighlighterColors.TEMPLATE_LANGUAGE_COLOR);
}
