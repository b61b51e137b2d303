/*
 * Lexer for Smarty config files that runs the SmartyLexer adapter and merges runs of adjacent
 * comment or whitespace tokens into single tokens.
 */
package com.jetbrains.smarty;

import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.smarty.lang.SmartyTokenTypes;
import com.jetbrains.smarty.lang.lexer.SmartyLexer;

public class SmartyConfigLexer extends MergingLexerAdapter {
  private static final TokenSet TOKENS_TO_MERGE = TokenSet.create(SmartyTokenTypes.COMMENT, SmartyTokenTypes.WHITE_SPACE);

  public SmartyConfigLexer() {
    super(SmartyLexer.createAdapter(), TOKENS_TO_MERGE);
  }
}
