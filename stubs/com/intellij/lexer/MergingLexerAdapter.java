// Stand-in for the IDE platform's MergingLexerAdapter: joins adjacent tokens of the same type from a set.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class MergingLexerAdapter extends MergingLexerAdapterBase {
  private final TokenSet myTokensToMerge;
  private final MergeFunction myMergeFunction = (type, originalLexer) -> {
    if (myTokensToMerge().contains(type)) {
      while (originalLexer.getTokenType() == type) {
        originalLexer.advance();
      }
    }
    return type;
  };

  public MergingLexerAdapter(@NotNull Lexer original, @NotNull TokenSet tokensToMerge) {
    super(original);
    myTokensToMerge = tokensToMerge;
  }

  private TokenSet myTokensToMerge() {
    return myTokensToMerge;
  }

  @Override
  public MergeFunction getMergeFunction() {
    return myMergeFunction;
  }
}
