/*
 * Wraps the generated _PhpLexer so it can be used as an IDE lexer and merges adjacent line comment
 * tokens.
 */
package com.jetbrains.php.lang.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;

public class PhpLexer extends MergingLexerAdapter {
  /**
   * Consecutive LINE_COMMENT tokens come out as a single token.
   */
  public static final TokenSet ourTokensToMerge = TokenSet.create(PhpTokenTypes.LINE_COMMENT);

  public PhpLexer(boolean hMode) {
    this(hMode, 0);
  }

  public PhpLexer(boolean hMode, int startState) {
    // The short forms enable both the shortT and echoT flags.
    this(hMode, startState, true, true);
  }

  public PhpLexer(final boolean hMode, final int startState, final boolean shortT, final boolean echoT) {
    super(new FlexAdapter(new _PhpLexer(hMode, startState, shortT, echoT)), ourTokensToMerge);
  }
}
