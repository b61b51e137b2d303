package com.jetbrains.twig;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.twig.parser.TwigKeywords;

import java.util.Locale;

/**
 * The Twig scanner. The delimiters come from the project's Twig settings, so they are matched as
 * strings rather than by fixed patterns. Text outside delimiters is template data; a comment's text runs
 * to the comment end (the white space around it apart); a tag starts with its name; tags and print blocks hold expression tokens up
 * to their end delimiter; the content of a verbatim (raw) block is one run up to its end tag.
 */
public class _TwigLexer implements FlexLexer, TwigKeywords {
  /**
   * reset receives these numbers to restart lexing in mid-text. The two string states differ only
   * in which end delimiter stops the string.
   */
  public static final int YYINITIAL = 0;
  public static final int ST_COMMENT = 1;
  public static final int ST_TAG_NAME = 2;
  public static final int ST_BLOCK = 3;
  public static final int ST_PRINT = 4;
  public static final int ST_BLOCK_STRING = 5;
  public static final int ST_PRINT_STRING = 6;
  public static final int ST_VERBATIM = 7;

  private final TwigConfiguration.TwigLexerProperties myProperties;
  private CharSequence myBuffer = "";
  private int myStart;
  private int myEnd;
  private int myBufferEnd;
  private int myState;
  /** The quote of the string being lexed. */
  private char myQuote;
  /** Open curly braces of hash literals in the current block, so a "}" closes a hash, not the block. */
  private int myCurlyDepth;
  private IElementType myLastSignificant;
  /** The tag being lexed opens a verbatim block: its content follows the end delimiter. */
  private boolean myVerbatimTag;

  public _TwigLexer(TwigConfiguration.TwigLexerProperties properties) {
    myProperties = properties;
  }

  @Override public void yybegin(int state) { myState = state; }
  @Override public int yystate() { return myState; }
  @Override public int getTokenStart() { return myStart; }
  @Override public int getTokenEnd() { return myEnd; }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    // Start and end both sit at the offset, so the first token of advance begins there.
    myStart = myEnd = start;
    myBufferEnd = end;
    myState = initialState;
    // The curly depth, the last significant token and the verbatim flag are not part of the state
    // number, so a restart forgets them.
    myCurlyDepth = 0;
    myLastSignificant = null;
    myVerbatimTag = false;
    // The quote is not part of the state number either, so a restart inside a string assumes a
    // double quote.
    if (initialState == ST_BLOCK_STRING || initialState == ST_PRINT_STRING) myQuote = '"';
  }

  @Override
  public IElementType advance() {
    myStart = myEnd;
    if (myStart >= myBufferEnd) return null;
    IElementType type = switch (myState) {
      case ST_COMMENT -> comment();
      case ST_TAG_NAME -> tagName();
      case ST_BLOCK -> expression(true);
      case ST_PRINT -> expression(false);
      case ST_BLOCK_STRING, ST_PRINT_STRING -> string();
      case ST_VERBATIM -> verbatim();
      default -> template();
    };
    // White space never replaces the last significant token, so in "a . b" the word after the dot
    // still counts as following a DOT.
    if (type != TwigTokenTypes.WHITE_SPACE) myLastSignificant = type;
    return type;
  }

  private IElementType template() {
    int pos = myStart;
    while (pos < myBufferEnd) {
      String start = startDelimiterAt(pos);
      if (start != null) {
        // Text before a delimiter is returned first; the delimiter is found again on the next
        // call.
        if (pos > myStart) {
          myEnd = pos;
          return TwigTokenTypes.TEMPLATE_HTML_TEXT;
        }
        myEnd = pos + start.length();
        // A "-" or "~" right after the start delimiter is a whitespace-control mark and belongs to
        // the start token.
        if (myEnd < myBufferEnd && (myBuffer.charAt(myEnd) == '-' || myBuffer.charAt(myEnd) == '~')) myEnd++;
        // Each comment, tag or print block starts with no open hash braces.
        myCurlyDepth = 0;
        // The doc delimiter is compared first, then the block one; any other match is the variable
        // start delimiter.
        if (start.equals(myProperties.getDocStartDelimiter())) {
          myState = ST_COMMENT;
          return TwigTokenTypes.COMMENT_START;
        }
        if (start.equals(myProperties.getBlockStartDelimiter())) {
          myState = ST_TAG_NAME;
          return TwigTokenTypes.STATEMENT_BLOCK_START;
        }
        myState = ST_PRINT;
        return TwigTokenTypes.PRINT_BLOCK_START;
      }
      pos++;
    }
    myEnd = myBufferEnd;
    return TwigTokenTypes.TEMPLATE_HTML_TEXT;
  }

  /** The longest start delimiter at the offset, so "{{" and "{%" win over a shorter one they begin with. */
  private String startDelimiterAt(int pos) {
    // At equal lengths the earlier delimiter in this order is kept, so when two settings are equal
    // the doc delimiter wins.
    String found = null;
    for (String delimiter : new String[]{myProperties.getDocStartDelimiter(), myProperties.getBlockStartDelimiter(),
      myProperties.getVariableStartDelimiter()}) {
      if (startsWith(pos, delimiter) && (found == null || delimiter.length() > found.length())) found = delimiter;
    }
    return found;
  }

  private IElementType comment() {
    String end = myProperties.getDocEndDelimiter();
    // The end delimiter is tested first, so an empty comment still ends.
    if (startsWith(myStart, end)) return endDelimiter(myStart, end, TwigTokenTypes.COMMENT_END);
    // the white space around the text is the formatter's (it spaces the text from the delimiters), not the text's
    if (Character.isWhitespace(myBuffer.charAt(myStart))) return whiteSpace();
    int pos = myStart;
    while (pos < myBufferEnd && !startsWith(pos, end) && !isTrimmedEnd(pos, end)) pos++;
    // If nothing was scanned, a whitespace-control mark starts here, and the end token covers both
    // the mark and the delimiter.
    if (pos == myStart) return endDelimiter(myStart + 1, end, TwigTokenTypes.COMMENT_END);
    while (Character.isWhitespace(myBuffer.charAt(pos - 1))) pos--;
    myEnd = pos;
    return TwigTokenTypes.COMMENT_TEXT;
  }

  private IElementType tagName() {
    if (Character.isWhitespace(myBuffer.charAt(myStart))) return whiteSpace();
    int nameEnd = identifierEnd(myStart);
    // With no name, as in "{% 'x' %}", the content is lexed at once as an expression.
    if (nameEnd == myStart) {
      myState = ST_BLOCK;
      return expression(true);
    }
    myEnd = nameEnd;
    String name = myBuffer.subSequence(myStart, myEnd).toString();
    myState = ST_BLOCK;
    // Only a tag named verbatim or raw opens a verbatim block; the flag holds until the end
    // delimiter of the tag.
    myVerbatimTag = VERBATIM.equals(name) || RAW.equals(name);
    return TwigTokenTypes.TAG_NAME;
  }

  private IElementType expression(boolean block) {
    int pos = myStart;
    char c = myBuffer.charAt(pos);
    if (Character.isWhitespace(c)) return whiteSpace();
    String end = block ? myProperties.getBlockEndDelimiter() : myProperties.getVariableEndDelimiter();
    // The end delimiter counts only when no hash brace is open. With "}}" as the end, "{{ {a:
    // 1}}}" lexes the first "}" as closing the hash and the next "}}" as the end.
    if (myCurlyDepth == 0 && (startsWith(pos, end) || isTrimmedEnd(pos, end))) {
      // For a trimmed end the delimiter starts one past the mark, and the token covers both.
      IElementType type = endDelimiter(pos + (startsWith(pos, end) ? 0 : 1), end, block ? TwigTokenTypes.STATEMENT_BLOCK_END : TwigTokenTypes.PRINT_BLOCK_END);
      // Only a block tag can lead into verbatim content; the flag is cleared at either kind of
      // end.
      if (block && myVerbatimTag) myState = ST_VERBATIM;
      myVerbatimTag = false;
      return type;
    }
    if (c == '\'' || c == '"') {
      myQuote = c;
      myEnd = pos + 1;
      myState = block ? ST_BLOCK_STRING : ST_PRINT_STRING;
      return c == '"' ? TwigTokenTypes.DOUBLE_QUOTE : TwigTokenTypes.SINGLE_QUOTE;
    }
    if (Character.isDigit(c)) {
      int p = pos;
      while (p < myBufferEnd && Character.isDigit(myBuffer.charAt(p))) p++;
      // A dot counts as a decimal point only before a digit, so "1..5" lexes as 1, RANGE, 5.
      if (p + 1 < myBufferEnd && myBuffer.charAt(p) == '.' && Character.isDigit(myBuffer.charAt(p + 1))) {
        p++;
        while (p < myBufferEnd && Character.isDigit(myBuffer.charAt(p))) p++;
      }
      myEnd = p;
      return TwigTokenTypes.NUMBER;
    }
    int wordEnd = identifierEnd(pos);
    if (wordEnd > pos) {
      myEnd = wordEnd;
      String word = myBuffer.subSequence(pos, wordEnd).toString();
      // After a dot every word is a name, so in "a.true" or "a.not" the word stays an identifier.
      if (myLastSignificant == TwigTokenTypes.DOT) return TwigTokenTypes.IDENTIFIER;
      // A lone "b" right before a "-" is tried together with the following word as one keyword. If
      // the joined word is no keyword, only "b" is taken.
      if (word.startsWith("b") && wordEnd + 1 < myBufferEnd && myBuffer.charAt(wordEnd) == '-' && word.length() == 1) {
        int bitEnd = identifierEnd(wordEnd + 1);
        String bitOp = myBuffer.subSequence(pos, bitEnd).toString();
        if (KEYWORDS.containsKey(bitOp)) {
          myEnd = bitEnd;
          return KEYWORDS.get(bitOp);
        }
      }
      // true and false match in any letter case; other keywords match only as written.
      String lower = word.toLowerCase(Locale.ROOT);
      if (lower.equals("true") || lower.equals("false")) return TwigTokenTypes.BOOLEAN;
      if (word.equals("not")) {
        int p = wordEnd;
        while (p < myBufferEnd && Character.isWhitespace(myBuffer.charAt(p))) p++;
        // "not" and "in" with white space between them become one NOT_IN token that spans the
        // white space. "in" must be a whole word, so "not inner" stays two tokens.
        if (p > wordEnd && startsWith(p, "in") && identifierEnd(p) == p + 2) {
          myEnd = p + 2;
          return TwigTokenTypes.NOT_IN;
        }
      }
      IElementType keyword = KEYWORDS.get(word);
      return keyword != null ? keyword : TwigTokenTypes.IDENTIFIER;
    }
    myEnd = pos + 1;
    // Past the end of the range the next character is 0, which matches no two-character operator.
    char next = pos + 1 < myBufferEnd ? myBuffer.charAt(pos + 1) : 0;
    switch (c) {
      case '.':
        if (next == '.') { myEnd++; return TwigTokenTypes.RANGE; }
        return TwigTokenTypes.DOT;
      case '=':
        if (next == '=') { myEnd++; return TwigTokenTypes.EQ_EQ; }
        return TwigTokenTypes.EQ;
      case '!':
        if (next == '=') { myEnd++; return TwigTokenTypes.NOT_EQ; }
        return TwigTokenTypes.BAD_CHARACTER;
      case '<':
        if (next == '=') { myEnd++; return TwigTokenTypes.LE; }
        return TwigTokenTypes.LT;
      case '>':
        if (next == '=') { myEnd++; return TwigTokenTypes.GE; }
        return TwigTokenTypes.GT;
      case '*':
        if (next == '*') { myEnd++; return TwigTokenTypes.POW; }
        return TwigTokenTypes.MUL;
      case '/':
        if (next == '/') { myEnd++; return TwigTokenTypes.DIV_DIV; }
        return TwigTokenTypes.DIV;
      case '+': return TwigTokenTypes.PLUS;
      case '-': return TwigTokenTypes.MINUS;
      case '~': return TwigTokenTypes.CONCAT;
      case '%': return TwigTokenTypes.MOD;
      case '?': return TwigTokenTypes.QUESTION;
      case ':': return TwigTokenTypes.COLON;
      case ',': return TwigTokenTypes.COMMA;
      case '|': return TwigTokenTypes.FILTER;
      case '(': return TwigTokenTypes.LBRACE;
      case ')': return TwigTokenTypes.RBRACE;
      case '[': return TwigTokenTypes.LBRACE_SQ;
      case ']': return TwigTokenTypes.RBRACE_SQ;
      case '{':
        myCurlyDepth++;
        return TwigTokenTypes.LBRACE_CURL;
      case '}':
        // The depth never drops below zero, so a stray "}" cannot hide a later end delimiter.
        if (myCurlyDepth > 0) myCurlyDepth--;
        return TwigTokenTypes.RBRACE_CURL;
      default:
        return TwigTokenTypes.BAD_CHARACTER;
    }
  }

  /** String text runs to the closing quote; an unclosed string ends before the end delimiter of its block, which stays a delimiter. */
  private IElementType string() {
    boolean block = myState == ST_BLOCK_STRING;
    // Only the same kind of quote as the opening one closes the string and ends the string state.
    if (myBuffer.charAt(myStart) == myQuote) {
      myEnd = myStart + 1;
      myState = block ? ST_BLOCK : ST_PRINT;
      return myQuote == '"' ? TwigTokenTypes.DOUBLE_QUOTE : TwigTokenTypes.SINGLE_QUOTE;
    }
    String end = block ? myProperties.getBlockEndDelimiter() : myProperties.getVariableEndDelimiter();
    int pos = myStart;
    // A backslash skips the next character, so an escaped quote does not close the string. The end
    // delimiter stops the text even inside a string.
    while (pos < myBufferEnd && myBuffer.charAt(pos) != myQuote && !startsWith(pos, end)) {
      pos += myBuffer.charAt(pos) == '\\' && pos + 1 < myBufferEnd ? 2 : 1;
    }
    // When an unclosed string is followed directly by the end delimiter, the lexer leaves the
    // string state and lexes the delimiter as part of the expression.
    if (pos == myStart) {
      myState = block ? ST_BLOCK : ST_PRINT;
      return expression(block);
    }
    myEnd = Math.min(pos, myBufferEnd);
    // If the scan stopped at the end delimiter rather than at a quote, the lexer leaves the string
    // state so the delimiter comes next. At a quote the state stays, so the closing quote is lexed
    // next.
    if (myEnd < myBufferEnd && myBuffer.charAt(myEnd) != myQuote) myState = block ? ST_BLOCK : ST_PRINT;
    return TwigTokenTypes.STRING_TEXT;
  }

  /** The content of a verbatim block, up to the block start delimiter of its end tag. */
  private IElementType verbatim() {
    int pos = myStart;
    while (pos < myBufferEnd) {
      // An end tag is the block start delimiter, an optional mark, optional white space, and then
      // endverbatim or endraw. Either name ends the content, whichever tag opened it.
      String start = myProperties.getBlockStartDelimiter();
      if (startsWith(pos, start)) {
        int p = pos + start.length();
        if (p < myBufferEnd && (myBuffer.charAt(p) == '-' || myBuffer.charAt(p) == '~')) p++;
        while (p < myBufferEnd && Character.isWhitespace(myBuffer.charAt(p))) p++;
        String name = myBuffer.subSequence(p, identifierEnd(p)).toString();
        if (END_VERBATIM.equals(name) || END_RAW.equals(name)) break;
      }
      pos++;
    }
    // After the content, the end tag is lexed as an ordinary tag.
    myState = YYINITIAL;
    // Empty content yields no token; the end tag is lexed right away.
    if (pos == myStart) return template();
    myEnd = pos;
    return TwigTokenTypes.VERBATIM_CONTENT;
  }

  private IElementType whiteSpace() {
    int pos = myStart;
    while (pos < myBufferEnd && Character.isWhitespace(myBuffer.charAt(pos))) pos++;
    myEnd = pos;
    return TwigTokenTypes.WHITE_SPACE;
  }

  private IElementType endDelimiter(int delimiterStart, String delimiter, IElementType type) {
    myEnd = Math.min(delimiterStart + delimiter.length(), myBufferEnd);
    myState = YYINITIAL;
    return type;
  }

  /** A whitespace-control mark ("-" or "~") right before the end delimiter belongs to it. */
  private boolean isTrimmedEnd(int pos, String end) {
    char c = myBuffer.charAt(pos);
    return (c == '-' || c == '~') && startsWith(pos + 1, end);
  }

  private int identifierEnd(int pos) {
    // A name starts with a letter or underscore and continues with letters, digits or underscores;
    // Unicode letters count. When no name starts at the offset, the offset itself is returned.
    if (pos >= myBufferEnd || !(Character.isLetter(myBuffer.charAt(pos)) || myBuffer.charAt(pos) == '_')) return pos;
    int p = pos + 1;
    while (p < myBufferEnd && (Character.isLetterOrDigit(myBuffer.charAt(p)) || myBuffer.charAt(p) == '_')) p++;
    return p;
  }

  private boolean startsWith(int pos, String s) {
    // An empty string never matches, so an empty delimiter setting never starts or ends anything.
    if (s.isEmpty() || pos + s.length() > myBufferEnd) return false;
    for (int i = 0; i < s.length(); i++) {
      if (myBuffer.charAt(pos + i) != s.charAt(i)) return false;
    }
    return true;
  }
}
