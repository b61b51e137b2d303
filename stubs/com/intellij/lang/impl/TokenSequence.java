// Stand-in for the IDE platform's TokenSequence: lexes a whole text into a token list.
package com.intellij.lang.impl;

import com.intellij.lexer.Lexer;
import com.intellij.lexer.TokenList;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class TokenSequence {
  private TokenSequence() {
  }

  public static @NotNull TokenList performLexing(@NotNull CharSequence text, @NotNull Lexer lexer) {
    List<IElementType> types = new ArrayList<>();
    List<TextRange> ranges = new ArrayList<>();
    lexer.start(text);
    while (lexer.getTokenType() != null) {
      types.add(lexer.getTokenType());
      ranges.add(new TextRange(lexer.getTokenStart(), lexer.getTokenEnd()));
      lexer.advance();
    }
    return new TokenList(types, ranges);
  }
}
