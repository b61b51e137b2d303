/*
 * Defines the colour keys for Twig tokens. Each key has a fixed external name and inherits its
 * default look from a general language colour, so a colour scheme that never mentions Twig still
 * shows sensible colours. TWIG_TEMPLATE is the background key that TwigHighlighter places under
 * every Twig token.
 */
package com.jetbrains.twig;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

public class TwigHighlighterData {
    /**
     * Each *_ID string is the external name under which colour schemes store a key. Renaming one
     * detaches any colours users have already saved for it.
     */
    public static final String BAD_CHARACTER_ID = "TWIG_BAD_CHARACTER";
    public static final TextAttributesKey BAD_CHARACTER =
            TextAttributesKey.createTextAttributesKey(BAD_CHARACTER_ID, HighlighterColors.BAD_CHARACTER);

    /**
     * Covers the comment start, text and end tokens, because TwigHighlighter maps the whole
     * COMMENTS set here.
     */
    public static final String COMMENT_ID = "TWIG_COMMENT";
    public static final TextAttributesKey COMMENT = TextAttributesKey.createTextAttributesKey(COMMENT_ID,
            DefaultLanguageHighlighterColors.LINE_COMMENT);

    public static final String KEYWORD_ID = "TWIG_KEYWORD";
    public static final TextAttributesKey KEYWORD = TextAttributesKey.createTextAttributesKey(KEYWORD_ID,
            DefaultLanguageHighlighterColors.KEYWORD);

    public static final String NUMBER_ID = "TWIG_NUMBER";
    public static final TextAttributesKey NUMBER = TextAttributesKey.createTextAttributesKey(NUMBER_ID,
            DefaultLanguageHighlighterColors.NUMBER);

    public static final String STRING_ID = "TWIG_STRING";
    public static final TextAttributesKey STRING = TextAttributesKey.createTextAttributesKey(STRING_ID,
            DefaultLanguageHighlighterColors.STRING);

    public static final String OPERATION_SIGN_ID = "TWIG_OPERATION_SIGN";
    public static final TextAttributesKey OPERATION_SIGN = TextAttributesKey.createTextAttributesKey(OPERATION_SIGN_ID,
            DefaultLanguageHighlighterColors.OPERATION_SIGN);

    /**
     * Block delimiters such as PRINT_BLOCK_START are in PARENTHS, so they take this braces-based
     * colour along with real brackets.
     */
    public static final String BRACKETS_ID = "TWIG_BRACKETS";
    public static final TextAttributesKey BRACKETS = TextAttributesKey.createTextAttributesKey(BRACKETS_ID,
            DefaultLanguageHighlighterColors.BRACES);

    public static final String IDENTIFIER_ID = "TWIG_IDENTIFIER";
    public static final TextAttributesKey IDENTIFIER = TextAttributesKey.createTextAttributesKey(IDENTIFIER_ID,
            DefaultLanguageHighlighterColors.IDENTIFIER);

    /**
     * Has no ID constant, and its external name is "TWIG_BACKGROUND" rather than its field name.
     * It falls back to the template language colour.
     */
    public static final TextAttributesKey TWIG_TEMPLATE =
            TextAttributesKey.createTextAttributesKey("TWIG_BACKGROUND",
                    DefaultLanguageHighlighterColors.TEMPLATE_LANGUAGE_COLOR);
}
