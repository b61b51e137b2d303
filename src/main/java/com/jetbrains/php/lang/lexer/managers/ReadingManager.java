package com.jetbrains.php.lang.lexer.managers;

import com.jetbrains.php.lang.lexer._PhpLexer;

import org.jetbrains.annotations.NotNull;

public class ReadingManager {
  /**
   * Zero serves both as the end code and as "no characters before the stop", so scanners report
   * body text only as positive lengths.
   */
  static final int END_SEEN = 0;

  static final int SIMPLE_ESCAPE_SEEN = -1;
  static final int EXPR_SUBST_SEEN = -3;
  static final int VARIABLE_SEEN = -4;
  static final int NEW_LINE_SEEN = -5;

  static final char END = 0xffff;

  /**
   * Caps only tab indentation before a closing label; spaces are counted without limit.
   */
  public static final int HEREDOC_SPACES_LIMIT = 100;

  protected final _PhpLexer lexer;
  private CharSequence buffer;
  private int myLength;

  /**
   * Set as a side effect of checkForEndDelimiter and read afterwards by subclasses to size the end
   * token.
   */
  protected int heredocIndentLength;

  public ReadingManager(@NotNull _PhpLexer lexer) {
    this.lexer = lexer;
    reset();
  }

  protected boolean checkForVariable(int pos) {
    if (safeReadAt(pos) == '$') {
      int slashCount = 0;
      int slashPos = pos;
      while (safeReadAt(--slashPos) == '\\') {
        ++slashCount;
      }
      // In \$a the dollar is escaped; in \\$a it is not, since the two backslashes pair up.
      if (slashCount % 2 == 1) return false;

      char nextChar = safeReadAt(pos+1);
      return (nextChar >= 'a' && nextChar <= 'z') ||    // first char of variable name or {
             (nextChar >= 'A' && nextChar <= 'Z') ||
             (nextChar >= 127 && nextChar <= 255) ||
             nextChar == '_' ||
             nextChar == '{';
    }
    return false;
  }

  protected boolean checkForNewLine(int pos) {
    return safeReadAt(pos) == '\n';
  }

  protected String getHeredocID() {
    return null;
  }

  protected boolean checkForExprSubstitution(int pos) {
    int count = 0;
    // Unlike the other checks, backslashes are counted back only as far as the token start.
    for (int i = pos - 1; i >= 0; i--) {
      if (safeReadAt(i) == '\\') {
        ++count;
      }
      else break;
    }

    if (count % 2 == 1) return false;
    
    return safeReadAt(pos) == '{' && safeReadAt(pos + 1) == '$';
  }

  boolean checkForSimpleEsc(int pos) {
    final char c0 = safeReadAt(pos);

    if (c0 != '\\') return false;

    final char c1 = safeReadAt(pos + 1);
    // True for a backslash followed by t, n, b, f, r, another backslash, x or an octal digit.
    return c1 == 't' || c1 == 'n' ||
           c1 == 'b' || c1 == 'f' ||
           c1 == 'r' || c1 == '\\' ||
           c1 == 'x' || ((c1 >= '0') && (c1<= '7'));
  }

  protected boolean checkForEndDelimiter(int pos) {
    if (safeReadAt(pos) != '\n') return false;
    heredocIndentLength = skipSpaces(pos);
    int i;
    // With the label EOT, a newline followed by "  EOT;" gives an indentation of 2, all three
    // letters match, and ';' is not an identifier character, so the result is true; "  EOTX"
    // fails.
    for (i = heredocIndentLength; i < getHeredocID().length() + heredocIndentLength; i++) {
      char c = safeReadAt(pos + 1 + i);
      if (c == END || getHeredocID().charAt(i - heredocIndentLength) != c) {
        return false;
      }
    }
    char next = safeReadAt(pos + 1 + getHeredocID().length() + heredocIndentLength);
    return !((next >= 'a' && next <= 'z') || (next >= 'A' && next <= 'Z') ||
             (next >= '0' && next <= '9') || (next >= 127 && next <= 255) || next == '_');
  }

  private int skipSpaces(int pos) {
    int counter = 0;
    char c = safeReadAt(pos + 1);
    while (c == ' ' || (c == '\t' && counter < HEREDOC_SPACES_LIMIT)) {
      counter += 1;
      c = safeReadAt(pos + counter + 1);
    }
    return counter;
  }

  /**
   * Must run again whenever the lexer buffer changes, because buffer and myLength are cached
   * copies.
   */
  protected void reset() {
    buffer = lexer.getBuffer();
    myLength = buffer.length();
  }

  protected char safeReadAt(int pos) {
    // Negative offsets are readable while they stay inside the buffer, which lets escape checks
    // look back before the token start.
    return canReadAt(pos) ? buffer.charAt(lexer.getTokenStart() + pos) : '\uffff';
  }

  protected boolean canReadAt(int pos) {
    final int tokenStart = lexer.getTokenStart();
    final int loc = tokenStart + pos;
    return 0 <= loc && loc < myLength;
  }
}
