package com.jetbrains.smarty.lang.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.smarty.SmartyCompletionContributor;
import com.jetbrains.smarty.lang.SmartyElementTypes;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The Smarty template lexer for any pair of delimiters. Text outside tags is template data; a
 * comment runs from the left delimiter and "*" to "*" and the right delimiter; a tag holds its
 * function name and expression tokens up to the right delimiter. The content of a literal block
 * is template data and that of a php block is PHP text, each up to its closing tag. When
 * whitespace after the left delimiter is not allowed, a left delimiter followed by whitespace is
 * plain text (as Smarty 3 reads it).
 */
public class SmartyCustomDelimiterLexer extends LexerBase {
  /**
   * States returned by getState and passed back to start to resume lexing: text outside tags,
   * right after a left delimiter, inside a tag, and the content of a literal or php block.
   */
  protected static final int TEMPLATE = 0;
  protected static final int TAG_NAME = 1;
  protected static final int TAG = 2;
  protected static final int LITERAL = 3;
  protected static final int PHP = 4;

  /**
   * Looked up in lower case, so "EQ" and "Eq" are keywords too; only "as" gets its own token type.
   */
  private static final Map<String, IElementType> WORDS = Map.ofEntries(
    Map.entry("eq", SmartyTokenTypes.KEYWORD), Map.entry("ne", SmartyTokenTypes.KEYWORD), Map.entry("neq", SmartyTokenTypes.KEYWORD),
    Map.entry("gt", SmartyTokenTypes.KEYWORD), Map.entry("lt", SmartyTokenTypes.KEYWORD), Map.entry("gte", SmartyTokenTypes.KEYWORD),
    Map.entry("ge", SmartyTokenTypes.KEYWORD), Map.entry("lte", SmartyTokenTypes.KEYWORD), Map.entry("le", SmartyTokenTypes.KEYWORD),
    Map.entry("and", SmartyTokenTypes.KEYWORD), Map.entry("or", SmartyTokenTypes.KEYWORD), Map.entry("not", SmartyTokenTypes.KEYWORD),
    Map.entry("mod", SmartyTokenTypes.KEYWORD), Map.entry("is", SmartyTokenTypes.KEYWORD), Map.entry("div", SmartyTokenTypes.KEYWORD),
    Map.entry("by", SmartyTokenTypes.KEYWORD), Map.entry("even", SmartyTokenTypes.KEYWORD), Map.entry("odd", SmartyTokenTypes.KEYWORD),
    Map.entry("true", SmartyTokenTypes.KEYWORD), Map.entry("false", SmartyTokenTypes.KEYWORD), Map.entry("null", SmartyTokenTypes.KEYWORD),
    Map.entry("as", SmartyTokenTypes.AS_KEYWORD));

  private final String myLeftDelimiter;
  private final String myRightDelimiter;
  private final boolean myAllowWhiteSpaces;

  /**
   * Empty until start is called.
   */
  protected CharSequence myBuffer = "";
  protected int myTokenStart;
  protected int myTokenEnd;
  private int myBufferEnd;
  private int myState;
  private int myNextState;
  private IElementType myTokenType;
  /** The block whose content follows the current tag ("literal" or "php"), or null. */
  private String myRawBlock;

  /**
   * allowWhiteSpaces decides whether a left delimiter followed by whitespace still opens a tag.
   */
  public SmartyCustomDelimiterLexer(String startDelimiter, String endDelimiter, boolean allowWhiteSpaces) {
    myLeftDelimiter = startDelimiter;
    myRightDelimiter = endDelimiter;
    myAllowWhiteSpaces = allowWhiteSpaces;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    // Start and end coincide, so locate reads the first token from startOffset.
    myTokenStart = myTokenEnd = startOffset;
    myBufferEnd = endOffset;
    // locate copies this into myState, so the initial state applies to the first token.
    myNextState = initialState;
    // Raw block and quote are cleared on every start, whatever the initial state.
    myRawBlock = null;
    myQuote = 0;
    locate();
  }

  @Override public int getState() { return myState; }
  @Override public IElementType getTokenType() { return myTokenType; }
  @Override public int getTokenStart() { return myTokenStart; }
  @Override public int getTokenEnd() { return myTokenEnd; }
  @Override public @NotNull CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myBufferEnd; }

  @Override
  public void advance() {
    // The next token starts where the current one ended; each handler sets myTokenEnd and
    // myNextState.
    myTokenStart = myTokenEnd;
    locate();
  }

  private void locate() {
    // A token reports the state it was lexed in; handlers change only the next state.
    myState = myNextState;
    // At the end the token type is null and the token is empty.
    if (myTokenStart >= myBufferEnd) {
      myTokenType = null;
      myTokenEnd = myTokenStart;
      return;
    }
    myTokenType = switch (myState) {
      case TAG_NAME -> tagName();
      case TAG -> tag();
      case LITERAL, PHP -> rawBlock();
      default -> template();
    };
  }

  private boolean isTagStart(int pos) {
    // With whitespace disallowed, "{ $a}" is text, not a tag; a delimiter at the very end of the
    // buffer still counts as a tag start.
    if (!startsWith(pos, myLeftDelimiter)) return false;
    int after = pos + myLeftDelimiter.length();
    return myAllowWhiteSpaces || after >= myBufferEnd || !Character.isWhitespace(myBuffer.charAt(after));
  }

  private IElementType template() {
    int pos = myTokenStart;
    while (pos < myBufferEnd && !isTagStart(pos)) pos++;
    // Text before a tag start is returned on its own; the tag start is lexed on the next call.
    if (pos > myTokenStart) {
      myTokenEnd = pos;
      return SmartyElementTypes.TEMPLATE_HTML_TEXT;
    }
    int after = pos + myLeftDelimiter.length();
    if (startsWith(after, "*")) {
      // The search starts past the "*", so "{*}" doesn't close itself. For "{* x *}" at 0 with "{"
      // and "}": "*}" is found at 5, so the end is 5 + 1 + 1 = 7, the whole comment. An unclosed
      // comment runs to the buffer end.
      int end = indexOf("*" + myRightDelimiter, after + 1);
      myTokenEnd = end < 0 ? myBufferEnd : end + 1 + myRightDelimiter.length();
      return SmartyTokenTypes.COMMENT;
    }
    // Both kinds of tag start go on to the tag name.
    myNextState = TAG_NAME;
    if (startsWith(after, "/")) {
      // The slash belongs to the token: in "{/if}" it spans "{/".
      myTokenEnd = after + 1;
      return SmartyTokenTypes.END_TAG_START;
    }
    myTokenEnd = after;
    return SmartyTokenTypes.START_TAG_START;
  }

  private IElementType tagName() {
    myNextState = TAG;
    // No name right after the delimiter, as in "{$a}": the first tag token is lexed at once in the
    // tag state.
    int end = identifierEnd(myTokenStart);
    if (end == myTokenStart) return tag();
    myTokenEnd = end;
    String name = myBuffer.subSequence(myTokenStart, end).toString();
    // A closing tag is known by the slash just before its name, so "{/literal}" opens no raw
    // block.
    boolean closing = myTokenStart > 0 && myBuffer.charAt(myTokenStart - 1) == '/';
    // Every tag name resets this, so the raw block applies only when this tag's own right
    // delimiter is reached.
    myRawBlock = !closing && (name.equals("literal") || name.equals("php")) ? name : null;
    // a name that is no predefined function (a plug-in's, one being typed) is an identifier, as completion expects
    return SmartyCompletionContributor.isPredefinedFunction(name) ? SmartyTokenTypes.PREDEFINED_FUNCTION : SmartyTokenTypes.IDENTIFIER;
  }

  private IElementType tag() {
    myNextState = TAG;
    int pos = myTokenStart;
    char c = myBuffer.charAt(pos);
    // While a string is open, every call goes to string() until its closing quote.
    if (myQuote != 0) return string();
    if (Character.isWhitespace(c)) {
      while (pos < myBufferEnd && Character.isWhitespace(myBuffer.charAt(pos))) pos++;
      myTokenEnd = pos;
      return SmartyTokenTypes.WHITE_SPACE;
    }
    if (startsWith(pos, myRightDelimiter)) {
      myTokenEnd = pos + myRightDelimiter.length();
      // The right delimiter of a literal or php tag enters the raw block state; myRawBlock stays
      // set until rawBlock reads it.
      myNextState = myRawBlock == null ? TEMPLATE : myRawBlock.equals("php") ? PHP : LITERAL;
      return SmartyTokenTypes.TAG_END;
    }
    if (isTagStart(pos)) {
      // an unclosed tag ends where the next one starts
      myNextState = TEMPLATE;
      return template();
    }
    if (c == '\'' || c == '"') {
      myTokenEnd = pos + 1;
      // Only the opening quote; the text and the closing quote come from string() on later calls.
      myQuote = c;
      return c == '"' ? SmartyTokenTypes.DOUBLE_QUOTE : SmartyTokenTypes.SINGLE_QUOTE;
    }
    if (Character.isDigit(c)) {
      int end = pos;
      while (end < myBufferEnd && (Character.isDigit(myBuffer.charAt(end)) || myBuffer.charAt(end) == '.' && end + 1 < myBufferEnd && Character.isDigit(myBuffer.charAt(end + 1)))) end++;
      myTokenEnd = end;
      return SmartyTokenTypes.NUMBER;
    }
    int wordEnd = identifierEnd(pos);
    if (wordEnd > pos) {
      myTokenEnd = wordEnd;
      // After "$", ".", "->" (its ">") or "|", a word is a variable, member or modifier name,
      // never a keyword: "$x.true" lexes "true" as an identifier.
      boolean member = pos > 0 && (myBuffer.charAt(pos - 1) == '$' || myBuffer.charAt(pos - 1) == '.' || myBuffer.charAt(pos - 1) == '>' || myBuffer.charAt(pos - 1) == '|');
      // Locale.ROOT keeps the lowercasing independent of the default locale.
      IElementType word = member ? null : WORDS.get(myBuffer.subSequence(pos, wordEnd).toString().toLowerCase(java.util.Locale.ROOT));
      return word != null ? word : SmartyTokenTypes.IDENTIFIER;
    }
    // Everything else is one character, or two where the second is checked below.
    myTokenEnd = pos + 1;
    // 0 at the buffer end matches none of the cases.
    char next = pos + 1 < myBufferEnd ? myBuffer.charAt(pos + 1) : 0;
    switch (c) {
      case '$': return SmartyTokenTypes.DOLLAR;
      case '#': return SmartyTokenTypes.SHARP;
      case '@': return SmartyTokenTypes.AT;
      case '.': return SmartyTokenTypes.DOT;
      case ',': return SmartyTokenTypes.COMMA;
      case '|':
        if (next == '|') { myTokenEnd++; return SmartyTokenTypes.OR; }
        return SmartyTokenTypes.PIPE;
      case '&':
        if (next == '&') { myTokenEnd++; return SmartyTokenTypes.AND; }
        return SmartyTokenTypes.BAD_CHARACTER;
      case '\\': return SmartyTokenTypes.BACK_SLASH;
      case ':':
        if (next == ':') { myTokenEnd++; return SmartyTokenTypes.COLON_COLON; }
        return SmartyTokenTypes.COLON;
      case '=':
        // A third "=" is folded in, making "===" one 3-character token; "!==" below works the same
        // way.
        if (next == '=') { myTokenEnd += startsWith(pos + 2, "=") ? 2 : 1; return SmartyTokenTypes.EQEQ; }
        return SmartyTokenTypes.EQ;
      case '!':
        if (next == '=') { myTokenEnd += startsWith(pos + 2, "=") ? 2 : 1; return SmartyTokenTypes.NOT_EQ; }
        return SmartyTokenTypes.NOT;
      case '<':
        if (next == '=') { myTokenEnd++; return SmartyTokenTypes.LE; }
        return SmartyTokenTypes.LT;
      case '>':
        if (next == '=') { myTokenEnd++; return SmartyTokenTypes.GE; }
        return SmartyTokenTypes.GT;
      case '-':
        if (next == '>') { myTokenEnd++; return SmartyTokenTypes.ARROW; }
        return SmartyTokenTypes.MINUS;
      case '+': return SmartyTokenTypes.PLUS;
      case '*': return SmartyTokenTypes.MUL;
      case '/': return SmartyTokenTypes.DIV;
      case '%': return SmartyTokenTypes.MOD;
      case '?': return SmartyTokenTypes.QUESTION;
      case '[': return SmartyTokenTypes.LBRACKET;
      case ']': return SmartyTokenTypes.RBRACKET;
      case '(': return SmartyTokenTypes.LPAR;
      case ')': return SmartyTokenTypes.RPAR;
      default: return SmartyTokenTypes.BAD_CHARACTER;
    }
  }

  /** The quote of the string being lexed, or 0. */
  private char myQuote;

  /** The text of a string up to its closing quote, then the quote; an unclosed string ends at the line end or the right delimiter. */
  private IElementType string() {
    int pos = myTokenStart;
    char quote = myQuote;
    // The closing quote is a token of its own and ends the string state.
    if (myBuffer.charAt(pos) == quote) {
      myQuote = 0;
      myTokenEnd = pos + 1;
      return quote == '"' ? SmartyTokenTypes.DOUBLE_QUOTE : SmartyTokenTypes.SINGLE_QUOTE;
    }
    // A backslash skips the next character, so an escaped quote doesn't end the string; that step
    // of 2 can pass myBufferEnd, hence the min below.
    while (pos < myBufferEnd && myBuffer.charAt(pos) != quote && myBuffer.charAt(pos) != '\n' && !startsWith(pos, myRightDelimiter)) {
      pos += myBuffer.charAt(pos) == '\\' ? 2 : 1;
    }
    myTokenEnd = Math.min(pos, myBufferEnd);
    // The string stays open only when the scan stopped on its closing quote; a stop at a line end
    // or at the right delimiter leaves it unclosed and lexing returns to tag tokens.
    if (myTokenEnd == myTokenStart || myTokenEnd >= myBufferEnd || myBuffer.charAt(myTokenEnd) != quote) myQuote = 0;
    // No text, as at a newline or a right delimiter right after the quote: that character is lexed
    // as a tag token instead.
    if (myTokenEnd == myTokenStart) return tag();
    return SmartyTokenTypes.STRING_LITERAL;
  }

  /** The content of a literal or php block, up to its closing tag. */
  private IElementType rawBlock() {
    // For "{literal}" this is "{/literal", with no right delimiter; the closing tag itself is then
    // lexed as an ordinary tag.
    String close = myLeftDelimiter + "/" + myRawBlock;
    int end = indexOf(close, myTokenStart);
    // The block is used up here; after its content, lexing returns to template text.
    myRawBlock = null;
    myNextState = TEMPLATE;
    // An empty block: the closing tag starts right here and is lexed as template.
    if (end == myTokenStart) return template();
    // An unclosed block runs to the buffer end.
    myTokenEnd = end < 0 ? myBufferEnd : end;
    // myState still holds LITERAL or PHP here, as only myNextState changed.
    return myState == PHP ? SmartyElementTypes.TEMPLATE_PHP_TEXT : SmartyElementTypes.TEMPLATE_HTML_TEXT;
  }

  private int identifierEnd(int pos) {
    // A name starts with a letter or underscore and goes on with letters, digits and underscores;
    // pos comes back unchanged when no name starts there.
    if (pos >= myBufferEnd || !(Character.isLetter(myBuffer.charAt(pos)) || myBuffer.charAt(pos) == '_')) return pos;
    int p = pos + 1;
    while (p < myBufferEnd && (Character.isLetterOrDigit(myBuffer.charAt(p)) || myBuffer.charAt(p) == '_')) p++;
    return p;
  }

  private int indexOf(String s, int from) {
    // A match must end within myBufferEnd.
    for (int i = from; i + s.length() <= myBufferEnd; i++) {
      if (startsWith(i, s)) return i;
    }
    return -1;
  }

  private boolean startsWith(int pos, String s) {
    // A match can't run past myBufferEnd, even when the buffer holds more text.
    if (pos + s.length() > myBufferEnd) return false;
    for (int i = 0; i < s.length(); i++) {
      if (myBuffer.charAt(pos + i) != s.charAt(i)) return false;
    }
    return true;
  }
}
