/*
 * Declares the token types the Composer log lexer emits and the token sets the parser definition
 * reads.
 */
package com.jetbrains.php.composer.actions.log.lang.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.composer.actions.log.lang.ComposerLogLanguage;

import org.jetbrains.annotations.NotNull;

public class ComposerLogTokenTypes {
    public static final IElementType TEXT = new ComposerLogTokenType("TEXT");
    public static final IElementType SUMMARY_TEXT = new ComposerLogTokenType("SUMMARY_TEXT");
    public static final IElementType COMMAND_TEXT = new ComposerLogTokenType("COMMAND_TEXT");
    /**
     * Whitespace and bad characters reuse the platform's shared types, so WHITE_SPACE is the token
     * that the WHITESPACES set lets the parser skip.
     */
    public static final IElementType WHITE_SPACE = TokenType.WHITE_SPACE;
    public static final IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;
    public static final IElementType MESSAGE_ID = new ComposerLogTokenType("MESSAGE_ID");
    public static final IElementType SETTINGS_ID_TAG_START = new ComposerLogTokenType("SETTINGS_ID_TAG_START");
    public static final IElementType COMMAND_TAG_START = new ComposerLogTokenType("COMMAND_TAG_START");
    public static final IElementType OUTPUT_TEXT = new ComposerLogTokenType("OUTPUT_TEXT");

    /**
     * No comment or string literal tokens exist in this language, so both sets are empty.
     */
    public static final TokenSet COMMENTS = TokenSet.EMPTY;
    public static final TokenSet WHITESPACES = TokenSet.create(WHITE_SPACE);
    public static final TokenSet STRING_LITERALS = TokenSet.EMPTY;

    /**
     * Ties every custom token to the Composer log language.
     */
    public static class ComposerLogTokenType extends IElementType {
        public ComposerLogTokenType(@NotNull String debugName) {
            super(debugName, ComposerLogLanguage.INSTANCE);
        }
    }
}
