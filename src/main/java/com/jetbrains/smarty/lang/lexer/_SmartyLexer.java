package com.jetbrains.smarty.lang.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

/**
 * The lexer of Smarty config files: "#" comments to the line end, "[section]" headers, and
 * "name = value" lines whose value is a quoted string, a triple-quoted block or the rest of the
 * line.
 */
public class _SmartyLexer implements FlexLexer {
  /**
   * States used with yybegin and reset; a config line starts in YYINITIAL, and the "=" moves it to
   * VALUE.
   */
  public static final int YYINITIAL = 0;
  /** After the "=" of a line: the value follows. */
  public static final int VALUE = 1;

  private CharSequence myBuffer = "";
  private int myStart;
  private int myEnd;
  private int myBufferEnd;
  private int myState;

  public _SmartyLexer() {
  }

  @Override public void yybegin(int state) { myState = state; }
  @Override public int yystate() { return myState; }
  @Override public int getTokenStart() { return myStart; }
  @Override public int getTokenEnd() { return myEnd; }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myStart = myEnd = start;
    myBufferEnd = end;
    myState = initialState;
  }

  @Override
  public IElementType advance() {
    myStart = myEnd;
    if (myStart >= myBufferEnd) return null;
    char c = myBuffer.charAt(myStart);
    // A newline ends any value, so the state goes back to YYINITIAL before the whitespace run is
    // measured.
    if (c == '\n') myState = YYINITIAL;
    // In VALUE the run stops before a newline. The newline is then lexed on the next call, which
    // resets the state.
    if (Character.isWhitespace(c)) {
      int pos = myStart;
      while (pos < myBufferEnd && Character.isWhitespace(myBuffer.charAt(pos)) && (myBuffer.charAt(pos) != '\n' || myState == YYINITIAL)) pos++;
      myEnd = pos;
      return SmartyTokenTypes.WHITE_SPACE;
    }
    // Leading whitespace is already consumed here, so a value starts at its first non-space char.
    if (myState == VALUE) return value();
    myEnd = myStart + 1;
    switch (c) {
      case '#':
        myEnd = lineEnd(myStart);
        return SmartyTokenTypes.COMMENT;
      case '[': return SmartyTokenTypes.LBRACKET;
      case ']': return SmartyTokenTypes.RBRACKET;
      case '.': return SmartyTokenTypes.DOT;
      case '=':
        myState = VALUE;
        return SmartyTokenTypes.EQ;
    }
    int pos = myStart;
    while (pos < myBufferEnd && (Character.isLetterOrDigit(myBuffer.charAt(pos)) || myBuffer.charAt(pos) == '_' || myBuffer.charAt(pos) == '-')) pos++;
    if (pos > myStart) {
      myEnd = pos;
      return SmartyTokenTypes.IDENTIFIER;
    }
    // myEnd was set one past myStart, so an unknown char becomes a one-char token and the lexer
    // always moves forward.
    return SmartyTokenTypes.BAD_CHARACTER;
  }

  private IElementType value() {
    char c = myBuffer.charAt(myStart);
    // This is checked before the single quote, which also matches '"'. An unclosed block runs to
    // the buffer end.
    if (startsWith(myStart, "\"\"\"")) {
      int close = indexOf("\"\"\"", myStart + 3);
      myEnd = close < 0 ? myBufferEnd : close + 3;
    }
    else if (c == '"' || c == '\'') {
      // A backslash skips the char after it. An unclosed string stops at the newline without
      // taking it.
      int pos = myStart + 1;
      while (pos < myBufferEnd && myBuffer.charAt(pos) != c && myBuffer.charAt(pos) != '\n') pos += myBuffer.charAt(pos) == '\\' ? 2 : 1;
      // The skip by two can pass the end: a backslash as the last char leaves pos at myBufferEnd +
      // 1.
      myEnd = Math.min(pos < myBufferEnd && myBuffer.charAt(pos) == c ? pos + 1 : pos, myBufferEnd);
    }
    else {
      // An unquoted value runs to the line end without its trailing spaces: "a = b  \n" gives "b".
      // The spaces are then lexed as whitespace.
      int end = lineEnd(myStart);
      while (end > myStart && Character.isWhitespace(myBuffer.charAt(end - 1))) end--;
      myEnd = end;
    }
    myState = YYINITIAL;
    return SmartyTokenTypes.STRING_LITERAL;
  }

  private int lineEnd(int pos) {
    while (pos < myBufferEnd && myBuffer.charAt(pos) != '\n') pos++;
    return pos;
  }

  private int indexOf(String s, int from) {
    for (int i = from; i + s.length() <= myBufferEnd; i++) {
      if (startsWith(i, s)) return i;
    }
    return -1;
  }

  private boolean startsWith(int pos, String s) {
    if (pos + s.length() > myBufferEnd) return false;
    for (int i = 0; i < s.length(); i++) {
      if (myBuffer.charAt(pos + i) != s.charAt(i)) return false;
    }
    return true;
  }
}
