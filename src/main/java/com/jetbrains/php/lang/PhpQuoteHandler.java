/*
 * Tells the editor's quote pairing whether the token at the caret opens or closes a PHP string,
 * and whether the rest of the line leaves a string open. Whole-literal tokens are judged by the
 * caret's position inside the token, and separate quote tokens by their type. hasNonClosedLiteral
 * scans ahead on the current line, then rewinds the shared iterator to where it started.
 */
package com.jetbrains.php.lang;

import com.intellij.codeInsight.editorActions.SimpleTokenSetQuoteHandler;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;

public class PhpQuoteHandler extends SimpleTokenSetQuoteHandler {
  private static final TokenSet OPENING_QUOTES_TOKENS =
    TokenSet.create(PhpTokenTypes.chLDOUBLE_QUOTE, PhpTokenTypes.chLSINGLE_QUOTE, PhpTokenTypes.chLBACKTRICK);
  private static final TokenSet CLOSING_QUOTES_TOKENS =
    TokenSet.create(PhpTokenTypes.chRDOUBLE_QUOTE, PhpTokenTypes.chRSINGLE_QUOTE, PhpTokenTypes.chRBACKTRICK);

  public PhpQuoteHandler() {
    super(PhpTokenTypes.STRING_LITERAL, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE);
  }

  @Override
  public boolean isOpeningQuote(HighlighterIterator iterator, int offset) {
    // Inside a literal token, only its first character counts as an opening quote.
    if (isInsideLiteral(iterator)) {
      final int start = iterator.getStart();
      return offset == start;
    }

    return OPENING_QUOTES_TOKENS.contains(iterator.getTokenType());
  }

  @Override
  public boolean isClosingQuote(HighlighterIterator iterator, int offset) {
    if (isInsideLiteral(iterator)) {
      final int start = iterator.getStart();
      final int end = iterator.getEnd();
      // The last character counts as closing; in a one-character token that same offset is also
      // the opening.
      return end - start >= 1 && offset == end - 1;
    }
    return CLOSING_QUOTES_TOKENS.contains(iterator.getTokenType());
  }

  @Override
  public boolean hasNonClosedLiteral(@NotNull Editor editor, @NotNull HighlighterIterator iterator, int offset) {
    final int start = iterator.getStart();
    // The last quote-related token before the line end decides: a closing quote clears the flag,
    // and an opening quote or a literal sets it.
    boolean hasNonClosedLiteral = true;
    try {
      final Document doc = editor.getDocument();
      final int lineEnd = doc.getLineEndOffset(doc.getLineNumber(offset));
      // The token at the caret, such as the just-typed quote, is skipped so that it is not
      // counted.
      skipInsertedToken(iterator, lineEnd);
      while (!iterator.atEnd() && iterator.getStart() < lineEnd) {
        final IElementType tokenType = iterator.getTokenType();

        if (CLOSING_QUOTES_TOKENS.contains(tokenType)) hasNonClosedLiteral = false;
        if (OPENING_QUOTES_TOKENS.contains(tokenType) || myLiteralTokenSet.contains(tokenType)) hasNonClosedLiteral = true;

        iterator.advance();
      }
    }
    finally {
      // Retreats until the iterator is back on the starting token, even when the scan reached the
      // end, because the caller goes on using it.
      while (iterator.atEnd() || iterator.getStart() != start)
        iterator.retreat();
    }
    return hasNonClosedLiteral;
  }

  public void skipInsertedToken(@NotNull HighlighterIterator iterator, int lineEnd){
    // Advances by at most one token, and only when that token starts before the line end.
    if(!iterator.atEnd() && iterator.getStart() < lineEnd) iterator.advance();
  }
}
