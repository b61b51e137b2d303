// Stand-in for the IDE platform regexp plug-in's RegExpLexer: splits a regular expression into its tokens (see RegExpTT).
package org.intellij.lang.regexp;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class RegExpLexer extends LexerBase {
  /**
   * Only COMMENT_MODE and OMIT_NUMBERS_IN_QUANTIFIERS change the tokens; e.g. \h stays a class
   * without ALLOW_HORIZONTAL_WHITESPACE_CLASS, unlike the platform lexer, which honors its
   * capabilities.
   */
  private final EnumSet<RegExpCapability> myCapabilities;
  private CharSequence myBuffer = "";
  private int myEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private int myIndex;

  public RegExpLexer(EnumSet<RegExpCapability> capabilities) {
    myCapabilities = capabilities;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    tokenize(startOffset);
    myStarts.add(endOffset);
  }

  private void add(IElementType type, int start) {
    myTypes.add(type);
    myStarts.add(start);
  }

  private char at(int i) { return i < myEnd ? myBuffer.charAt(i) : '\0'; }

  private boolean startsWith(int i, String s) {
    if (i + s.length() > myEnd) return false;
    for (int k = 0; k < s.length(); k++) if (myBuffer.charAt(i + k) != s.charAt(k)) return false;
    return true;
  }

  private void tokenize(int i) {
    boolean inClass = false;
    int classFirst = -1;
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      int start = i;
      if (c == '\\') { i = escape(i, inClass); continue; }
      if (inClass) {
        if (c == ']' && i != classFirst) { add(RegExpTT.CLASS_END, i); inClass = false; }
        else if (c == '-') add(RegExpTT.MINUS, i);
        else add(RegExpTT.CHARACTER, i);
        i++;
        continue;
      }
      if (myCapabilities.contains(RegExpCapability.COMMENT_MODE) && Character.isWhitespace(c)) {
        while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
        add(TokenType.WHITE_SPACE, start);
        continue;
      }
      if (myCapabilities.contains(RegExpCapability.COMMENT_MODE) && c == '#') {
        while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
        add(RegExpTT.COMMENT, start);
        continue;
      }
      switch (c) {
        case '[' -> {
          add(RegExpTT.CLASS_BEGIN, i++);
          if (at(i) == '^') add(RegExpTT.CARET, i++);
          inClass = true;
          classFirst = i;
        }
        case '(' -> i = group(i);
        case ')' -> add(RegExpTT.GROUP_END, i++);
        case '|' -> add(RegExpTT.UNION, i++);
        case '.' -> add(RegExpTT.DOT, i++);
        case '^' -> add(RegExpTT.CARET, i++);
        case '$' -> add(RegExpTT.DOLLAR, i++);
        case '*' -> add(RegExpTT.STAR, i++);
        case '+' -> add(RegExpTT.PLUS, i++);
        case '?' -> add(RegExpTT.QUEST, i++);
        case '{' -> i = braces(i);
        default -> add(RegExpTT.CHARACTER, i++);
      }
    }
  }

  /** "{n}", "{n,}", "{n,m}" (and "{,m}" where numbers may be left out) are a quantifier; any other "{" is a plain character. */
  private int braces(int i) {
    int j = i + 1, firstDigits = digits(j);
    j += firstDigits;
    int comma = at(j) == ',' ? 1 : 0;
    int secondDigits = comma == 1 ? digits(j + 1) : 0;
    int close = j + comma + secondDigits;
    boolean numbersOk = firstDigits > 0 || comma == 1 && secondDigits > 0 && myCapabilities.contains(RegExpCapability.OMIT_NUMBERS_IN_QUANTIFIERS);
    if (at(close) != '}' || close >= myEnd || !numbersOk) {
      add(RegExpTT.CHARACTER, i);
      return i + 1;
    }
    add(RegExpTT.LBRACE, i);
    if (firstDigits > 0) add(RegExpTT.NUMBER, i + 1);
    if (comma == 1) add(RegExpTT.COMMA, j);
    if (secondDigits > 0) add(RegExpTT.NUMBER, j + 1);
    add(RegExpTT.RBRACE, close);
    return close + 1;
  }

  private int digits(int i) {
    int n = 0;
    while (Character.isDigit(at(i + n)) && i + n < myEnd) n++;
    return n;
  }

  private int group(int i) {
    if (at(i + 1) != '?') { add(RegExpTT.GROUP_BEGIN, i); return i + 1; }
    for (String start : new String[]{"(?:", "(?=", "(?!", "(?<=", "(?<!", "(?>"}) {
      if (startsWith(i, start)) { add(RegExpTT.NON_CAPT_GROUP, i); return i + start.length(); }
    }
    if (startsWith(i, "(?#")) {
      int j = i;
      while (j < myEnd && myBuffer.charAt(j) != ')') j++;
      add(RegExpTT.COMMENT, i);
      return Math.min(j + 1, myEnd);
    }
    String open = startsWith(i, "(?P<") ? "(?P<" : startsWith(i, "(?<") ? "(?<" : startsWith(i, "(?'") ? "(?'" : null;
    if (open != null) {
      add(RegExpTT.NAMED_GROUP, i);
      int j = name(i + open.length());
      char close = open.endsWith("'") ? '\'' : '>';
      if (at(j) == close && j < myEnd) { add(close == '>' ? RegExpTT.GT : RegExpTT.QUOTE, j); j++; }
      return j;
    }
    if (startsWith(i, "(?P=")) {
      int j = i;
      while (j < myEnd && myBuffer.charAt(j) != ')') j++;
      add(RegExpTT.NAMED_GROUP_REF, i);
      return Math.min(j + 1, myEnd);
    }
    add(RegExpTT.SET_OPTIONS, i);
    int j = i + 2, on = j;
    while (Character.isLetter(at(j)) && j < myEnd) j++;
    if (j > on) add(RegExpTT.OPTIONS_ON, on);
    if (at(j) == '-' && j < myEnd) {
      int off = j++;
      while (Character.isLetter(at(j)) && j < myEnd) j++;
      add(RegExpTT.OPTIONS_OFF, off);
    }
    if (at(j) == ':' && j < myEnd) add(RegExpTT.COLON, j++);
    return j;
  }

  /** Adds a NAME token for the group name at i (if any) and returns where it ends. */
  private int name(int i) {
    int j = i;
    while (j < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(j)) || myBuffer.charAt(j) == '_')) j++;
    if (j > i) add(RegExpTT.NAME, i);
    return j;
  }

  private int escape(int i, boolean inClass) {
    if (i + 1 >= myEnd) { add(RegExpTT.BAD_CHARACTER, i); return i + 1; }
    char c = myBuffer.charAt(i + 1);
    if ("dDwWsShHvV".indexOf(c) >= 0) { add(RegExpTT.CHAR_CLASS, i); return i + 2; }
    if ("bBAzZG".indexOf(c) >= 0 && !inClass) { add(RegExpTT.BOUNDARY, i); return i + 2; }
    if ("ntrfea".indexOf(c) >= 0) { add(RegExpTT.ESC_CTRL_CHARACTER, i); return i + 2; }
    if (c == 'c' && i + 2 < myEnd) { add(RegExpTT.ESC_CTRL_CHARACTER, i); return i + 3; }
    if (c == 'x') {
      int j = i + 2;
      if (at(j) == '{' && j < myEnd) {
        int close = j;
        while (close < myEnd && myBuffer.charAt(close) != '}') close++;
        add(RegExpTT.HEX_CHAR, i);
        return Math.min(close + 1, myEnd);
      }
      while (j < i + 4 && j < myEnd && Character.digit(myBuffer.charAt(j), 16) >= 0) j++;
      add(RegExpTT.HEX_CHAR, i);
      return j;
    }
    if (c == '0' || inClass && Character.isDigit(c)) {
      int j = i + 1;
      while (j < i + 4 && j < myEnd && myBuffer.charAt(j) >= '0' && myBuffer.charAt(j) <= '7') j++;
      add(RegExpTT.OCT_CHAR, i);
      return Math.max(j, i + 2);
    }
    if (Character.isDigit(c)) {
      int j = i + 1;
      while (j < myEnd && Character.isDigit(myBuffer.charAt(j))) j++;
      add(RegExpTT.BACKREF, i);
      return j;
    }
    if (c == 'p' || c == 'P') {
      int j = i + 2;
      if (at(j) == '{' && j < myEnd) {
        while (j < myEnd && myBuffer.charAt(j) != '}') j++;
        j = Math.min(j + 1, myEnd);
      }
      else j = Math.min(j + 1, myEnd);
      add(RegExpTT.PROPERTY, i);
      return j;
    }
    if ((c == 'k' || c == 'g') && "<'{".indexOf(at(i + 2)) >= 0 && i + 2 < myEnd) {
      char close = at(i + 2) == '<' ? '>' : at(i + 2) == '{' ? '}' : '\'';
      int j = i + 3;
      while (j < myEnd && myBuffer.charAt(j) != close) j++;
      add(RegExpTT.NAMED_GROUP_REF, i);
      return Math.min(j + 1, myEnd);
    }
    add(RegExpTT.ESC_CHARACTER, i);
    return i + 2;
  }

  /**
   * Always 0, and start() ignores initialState, so relexing from mid-class begins outside the
   * class; the platform lexer reports its real lexing state.
   */
  @Override public int getState() { return 0; }

  @Override public @Nullable IElementType getTokenType() { return myIndex < myTypes.size() ? myTypes.get(myIndex) : null; }

  @Override public int getTokenStart() { return myStarts.get(myIndex); }

  @Override public int getTokenEnd() { return myStarts.get(Math.min(myIndex + 1, myStarts.size() - 1)); }

  @Override public void advance() { if (myIndex < myTypes.size()) myIndex++; }

  @Override public @NotNull CharSequence getBufferSequence() { return myBuffer; }

  @Override public int getBufferEnd() { return myEnd; }
}
