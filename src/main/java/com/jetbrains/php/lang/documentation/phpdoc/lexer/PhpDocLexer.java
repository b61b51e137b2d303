/*
 * Builds the PhpDoc lexer: a FlexAdapter around _PhpDocLexer, wrapped so that adjacent tokens of
 * one type listed in TOKENS_TO_MERGE reach the parser as a single token.
 */
package com.jetbrains.php.lang.documentation.phpdoc.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;

import org.jetbrains.annotations.NotNull;

public class PhpDocLexer extends MergingLexerAdapter {
    /**
     * Text, whitespace, ignored and special-tag tokens merge; for example, three consecutive
     * DOC_TEXT tokens become one DOC_TEXT.
     */
    private static final TokenSet TOKENS_TO_MERGE =
            TokenSet.create(
                    PhpDocTokenTypes.DOC_TEXT,
                    PhpDocTokenTypes.DOC_WHITESPACE,
                    PhpDocTokenTypes.DOC_IGNORED,
                    PhpDocElementTypes.phpDocSpecialTag);

  public PhpDocLexer() {
    super(getBaseLexer(), TOKENS_TO_MERGE);
  }

  @NotNull
  public static FlexAdapter getBaseLexer() {
    return new FlexAdapter(new _PhpDocLexer());
  }
}
