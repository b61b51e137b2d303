// Stand-in for the IDE platform's SimpleTokenSetQuoteHandler: pairs quotes by the string-literal tokens of a language.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class SimpleTokenSetQuoteHandler {
  protected final TokenSet myLiteralTokenSet;

  public SimpleTokenSetQuoteHandler(IElementType @NotNull ... literalTokens) {
    this(TokenSet.create(literalTokens));
  }

  public SimpleTokenSetQuoteHandler(@NotNull TokenSet tokenSet) {
    myLiteralTokenSet = tokenSet;
  }

  /** The offset is the last character of a literal token that is longer than one character. */
  public boolean isClosingQuote(HighlighterIterator iterator, int offset) {
    IElementType tokenType = iterator.getTokenType();
    if (!myLiteralTokenSet.contains(tokenType)) return false;
    int start = iterator.getStart();
    int end = iterator.getEnd();
    return end - start >= 1 && offset == end - 1;
  }

  /** The offset starts a literal token. */
  public boolean isOpeningQuote(HighlighterIterator iterator, int offset) {
    return myLiteralTokenSet.contains(iterator.getTokenType()) && offset == iterator.getStart();
  }

  /** The literal at the offset runs to the end of its line without a closing quote. */
  public boolean hasNonClosedLiteral(@NotNull Editor editor, @NotNull HighlighterIterator iterator, int offset) {
    int start = iterator.getStart();
    try {
      int lineEnd = editor.getDocument().getLineEndOffset(editor.getDocument().getLineNumber(offset));
      while (!iterator.atEnd() && iterator.getStart() < lineEnd) {
        IElementType tokenType = iterator.getTokenType();
        if (myLiteralTokenSet.contains(tokenType)) {
          if (isNonClosedLiteral(iterator, editor.getDocument().getCharsSequence())) return true;
        }
        iterator.advance();
      }
    }
    finally {
      while (iterator.atEnd() || iterator.getStart() != start) iterator.retreat();
    }
    return false;
  }

  protected boolean isNonClosedLiteral(@NotNull HighlighterIterator iterator, @NotNull CharSequence chars) {
    int start = iterator.getStart();
    int end = iterator.getEnd();
    // Here a literal counts as closed only when its last character equals its first; the platform
    // accepts any ending quote or apostrophe.
    return end - start <= 1 || chars.charAt(end - 1) != chars.charAt(start);
  }

  public boolean isInsideLiteral(@NotNull HighlighterIterator iterator) {
    return myLiteralTokenSet.contains(iterator.getTokenType());
  }
}
