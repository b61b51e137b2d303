// Stand-in for the IDE platform's MergeFunction: decides the merged type of a run of tokens.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public interface MergeFunction {
  /**
   * Called with the type of the first token of a run, the lexer standing on the token after it; it
   * may advance the lexer over the tokens to join and returns the type of the joined token.
   */
  IElementType merge(IElementType type, Lexer originalLexer);
}
