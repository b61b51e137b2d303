package com.jetbrains.php.lang.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Splits the body of a PHP string literal into plain text (of the literal's own token type) and
 * escape sequences. In single-quoted mode only \' and \\ are escapes; in double-quoted mode the
 * escapes of double-quoted strings and heredocs are: \n \r \t \v \e \f \\ \$ \" , up to three
 * octal digits, \x with one or two hex digits and a unicode escape (backslash, u, hex digits in braces). A backslash starting no escape is text.
 */
public class PhpStringLiteralLexer extends LexerBase {
  /** The escapes of a single-quoted string. */
  public static final int SINGLE_QUOTED = 1;
  /** The escapes of a double-quoted string or heredoc. */
  public static final int DOUBLE_QUOTED = 2;

  private final IElementType myOriginalLiteralToken;
  private final int myQuoteMode;

  /**
   * Empty until start is called.
   */
  private CharSequence myBuffer = "";
  private int myBufferEnd;
  private int myStart;
  private int myEnd;
  private IElementType myTokenType;

  public PhpStringLiteralLexer(@NotNull IElementType originalLiteralToken, int quoteMode) {
    myOriginalLiteralToken = originalLiteralToken;
    myQuoteMode = quoteMode;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    // Both offsets start at startOffset, so locateToken begins the first token there.
    myStart = myEnd = startOffset;
    locateToken();
  }

  private void locateToken() {
    myStart = myEnd;
    if (myStart >= myBufferEnd) {
      // A null token type tells the caller that the range is exhausted.
      myTokenType = null;
      return;
    }
    int escapeEnd = escapeEnd(myStart);
    if (escapeEnd > myStart) {
      myEnd = escapeEnd;
      myTokenType = StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
      return;
    }
    if (escapeEnd < 0) {
      // The negative result carries the end offset. Example: -12 makes the invalid token end at
      // 12.
      myEnd = -escapeEnd;
      myTokenType = StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
      return;
    }
    // Text takes at least one character, so a backslash that starts no escape becomes text. It
    // then runs until the next escape begins.
    int i = myStart + 1;
    while (i < myBufferEnd && escapeEnd(i) == i) i++;
    myEnd = i;
    myTokenType = myOriginalLiteralToken;
  }

  /**
   * The end of a valid escape starting at {@code pos}; {@code pos} itself when none starts there;
   * minus the end of a malformed unicode escape.
   */
  private int escapeEnd(int pos) {
    // A backslash as the last character of the range starts no escape.
    if (myBuffer.charAt(pos) != '\\' || pos + 1 >= myBufferEnd) return pos;
    char c = myBuffer.charAt(pos + 1);
    if (myQuoteMode == SINGLE_QUOTED) {
      // In single quotes "\n" stays two characters of text.
      return c == '\'' || c == '\\' ? pos + 2 : pos;
    }
    if ("nrtvef\\$\"".indexOf(c) >= 0) return pos + 2;
    if (c >= '0' && c <= '7') {
      // At most three octal digits: \0, \12 and \101 are all escapes. The first digit is c, and at
      // most two more may follow.
      int i = pos + 2;
      while (i < myBufferEnd && i < pos + 4 && myBuffer.charAt(i) >= '0' && myBuffer.charAt(i) <= '7') i++;
      return i;
    }
    if (c == 'x') {
      int i = pos + 2;
      while (i < myBufferEnd && i < pos + 4 && Character.digit(myBuffer.charAt(i), 16) >= 0) i++;
      // "\x" without a hex digit is no escape; it remains text.
      return i > pos + 2 ? i : pos;
    }
    if (c == 'u' && pos + 2 < myBufferEnd && myBuffer.charAt(pos + 2) == '{') {
      int i = pos + 3;
      while (i < myBufferEnd && Character.digit(myBuffer.charAt(i), 16) >= 0) i++;
      if (i > pos + 3 && i < myBufferEnd && myBuffer.charAt(i) == '}') return i + 1;
      // a malformed escape runs to its closing brace when one follows before the next escape
      int close = i;
      while (close < myBufferEnd && myBuffer.charAt(close) != '}' && myBuffer.charAt(close) != '\\') close++;
      // i is at least pos + 3, so the negated value is always below zero and never confused with
      // pos.
      return -(close < myBufferEnd && myBuffer.charAt(close) == '}' ? close + 1 : i);
    }
    return pos;
  }

  @Override
  public int getState() {
    // No state carries between tokens; each token is found from the buffer alone.
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myEnd;
  }

  @Override
  public void advance() {
    locateToken();
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }
}
