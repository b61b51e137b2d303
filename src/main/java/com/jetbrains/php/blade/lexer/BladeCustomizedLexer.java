/*
 * Splits a Blade template into tokens lazily: each accessor runs locateToken when no token is
 * pending, which resumes in myNextState, sets the token bounds, type and following state, and
 * advance clears the type so the next accessor lexes from the previous end. A PhpHighlightingLexer
 * runs alongside; its HTML and PHP token bounds limit plain-text tokens and serve as a fallback,
 * and its state is packed with the Blade state code into getState. In the initial state,
 * delimiter, comment and directive matchers compete by longest match, and their first characters
 * end HTML text runs so they get a chance to match.
 */
package com.jetbrains.php.blade.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.php.blade.injection.BladeInjectionInfo;
import com.jetbrains.php.blade.injection.BladeInjectionMappingService;
import com.jetbrains.php.blade.psi.BladeTokenSets;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.lang.highlighter.PhpHighlightingLexer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Main lexer implementation.
 * <br>
 * It works in the following manner:
 * <ul>
 * <li>If the PHP lexer (controlled by the current object) can't be restarted at the current position, follow its tokens</li>
 * <li>If the PHP lexer is on HTML, return the longest whitespace run or the longest substring without stop characters</li>
 * <li>Otherwise return the longest match of the initial matchers</li>
 * <li>If nothing matches, fall back to the PHP lexer token bounds</li>
 * </ul>
 * <p/>
 * Example:
 * <pre>
 *   Hi {{ $user-&gt;name }}
 * </pre>
 * Assuming that '{{' is identified by initial matcher, the following step should be the one producing '{{'.
 */
public final class BladeCustomizedLexer extends LexerBase {

  private static final Logger LOG = Logger.getInstance(BladeCustomizedLexer.class);
  
  /**
   * The lexer state combines the Blade state code with the PHP lexer state multiplied by this constant.
   */
  private static final int PHP_STATE_CONSTANT;

  static {
    int max = 0;
    for (State state : State.values()) {
      max = Math.max(max, state.code);
    }
    // With the highest code 12 this is 13, so every Blade code fits below it; for example Blade
    // state 8 with PHP state 3 packs to 8 + 3 * 13 = 47, and start recovers 47 % 13 = 8 and 47 /
    // 13 = 3.
    PHP_STATE_CONSTANT = max + 1;
  }

  /* The list of lexical states */
  private enum State {
    /**
     * Codes must stay distinct, non-negative and below PHP_STATE_CONSTANT, because the packed
     * state is split with % and / and getByCode searches by exact code.
     */
    YYINITIAL(0),
    TEXT_BLOCK(2),
    ESCAPED_TEXT_BLOCK(4),
    RAW_TEXT_BLOCK(6),
    AFTER_DIRECTIVE(8),
    IN_DIRECTIVE_PARAMETERS(10),
    AFTER_PHP_DIRECTIVE(12);

    private final int code;

    State(int code) {
      this.code = code;
    }

    /**
     * Linear search over the constants; a code with no constant, such as 1 or 3, is logged and
     * then thrown as IllegalStateException, and initialCode only feeds the message.
     */
    static State getByCode(int code, int initialCode) throws IllegalStateException {
      for (State state : values()) {
        if (code == state.code) {
          return state;
        }
      }
      LOG.error("Unexpected code " + code + ", initial code " + initialCode);
      throw new IllegalStateException("Unexpected code " + code + ", initial code " + initialCode);
    }

    public int getCode() {
      return code;
    }
  }

  /**
   * Checks whether the buffer matches starting from {@link #myTokenStart} and returns a positive length on success.
   * <p/>
   * {@link #apply(int)} action is expected to be called after initial {@link #match()} returns positive number.
   */
  private interface Matcher {

    /**
     * Tries to check if current matcher matches {@link BladeCustomizedLexer#myBuffer}.
     *
     * @return non-positive number if current matcher doesn't match current buffer started with {@link BladeCustomizedLexer#myTokenStart};
     *         positive number {@code 'n'} if matcher matches length-{@code 'n'} substring started from {@link BladeCustomizedLexer#myTokenStart}
     */
    int match();

    /**
     * Does matcher-specific actions after a successful match, such as setting the token type and the next state.
     *
     * @param n
     *         token length which was previously returned by {@link #match()}
     */
    void apply(int n);

    /**
     * Registers characters at which plain HTML text tokens have to stop, so that this matcher gets a chance to match there.
     *
     * @param chars
     *         storage to hold registered characters
     */
    void registerHtmlStopChars(Collection<Character> chars);
  }

  /**
   * Creates a lexer configured with the delimiters and directives from the project settings.
   *
   * @param project
   *         project with target settings
   * @return new Blade lexer instance
   */
  public static BladeCustomizedLexer newInstance(@Nullable Project project) {
    // Delimiters come from the service state; directive names come from the keys of the directive
    // info map.
    BladeInjectionMappingService service = BladeInjectionMappingService.getInstance(project);
    BladeInjectionMappingService.BladeState state = service.getState();
    return new BladeCustomizedLexer(state.getTextBlockStart(), state.getTextBlockEnd(),
                                    state.getRawTextBlockStart(), state.getRawTextBlockEnd(),
                                    state.getEscapedTextBlockStart(), state.getEscapedTextBlockEnd(), service.getDirectiveInfos());
  }

  /**
   * Order: enabled block matchers first (raw, escaped, plain, since each is inserted at index 0),
   * then comment, then directive; handleInitial keeps the first matcher on equal lengths.
   */
  private final Matcher[] myInitialMatchers;
  /**
   * First characters of all matcher delimiters, used by isSuspiciousChar to cut HTML text runs.
   */
  private final char[] myHtmlStopChars;
  private final String myTextBlockEndDelimiter;
  private final String myRawTextBlockEndDelimiter;
  private final String myEscapedTextBlockEndDelimiter;

  /**
   * myTokenType null means the current token is not yet located; myState is the state the current
   * token was lexed in, myNextState the state the next token starts in.
   */
  private CharSequence myBuffer;
  private int           myBufferEnd;
  private State         myState;
  private State         myNextState;
  private IElementType  myTokenType;
  private int           myTokenStart;
  private int           myTokenEnd;
  /**
   * Parenthesis depth inside directive parameters; it is not encoded in getState and start does
   * not reset it.
   */
  private int directiveParenCounter;
  private PhpHighlightingLexer myPhpLexer;

  private BladeCustomizedLexer(String textBlockStartDelimiter,
                               String textBlockEndDelimiter,
                               String rawTextBlockStartDelimiter,
                               String rawTextBlockEndDelimiter,
                               String escapedTextBlockStartDelimiter,
                               String escapedTextBlockEndDelimiter,
                               Map<String, BladeInjectionInfo> directiveInfos) {
    myTextBlockEndDelimiter = textBlockEndDelimiter;
    myRawTextBlockEndDelimiter = rawTextBlockEndDelimiter;
    myEscapedTextBlockEndDelimiter = escapedTextBlockEndDelimiter;

    // Names are lowercased here so DirectiveMatcher can compare case-insensitively.
    List<Matcher> matchers = new ArrayList<Matcher>();
    matchers.add(new CommentMatcher());
    Set<String> directives = new HashSet<String>();
    for (String directive : directiveInfos.keySet()) {
      directives.add(StringUtil.toLowerCase(directive));
    }
    matchers.add(new DirectiveMatcher(directives));
    // A block matcher is added only when both its delimiters are non-blank, which also keeps
    // prefix.charAt(0) valid in registerHtmlStopChars.
    if (isMatcherReasonable(textBlockStartDelimiter, textBlockEndDelimiter)) {
      matchers.add(0, new SomeTextBlockMatcher(textBlockStartDelimiter, BladeTokenTypes.TEXT_BLOCK_START, State.TEXT_BLOCK));
    }
    if (isMatcherReasonable(escapedTextBlockStartDelimiter, escapedTextBlockEndDelimiter)) {
      matchers.add(0, new SomeTextBlockMatcher(escapedTextBlockStartDelimiter, BladeTokenTypes.ESCAPED_TEXT_BLOCK_START, State.ESCAPED_TEXT_BLOCK));
    }
    if (isMatcherReasonable(rawTextBlockStartDelimiter, rawTextBlockEndDelimiter)) {
      matchers.add(0, new SomeTextBlockMatcher(rawTextBlockStartDelimiter, BladeTokenTypes.RAW_TEXT_BLOCK_START, State.RAW_TEXT_BLOCK));
    }
    
    myInitialMatchers = matchers.toArray(new Matcher[matchers.size()]);

    // A set drops repeated first characters before they are copied into the array.
    Set<Character> htmlStopChars = new HashSet<Character>();
    for (Matcher matcher : myInitialMatchers) {
      matcher.registerHtmlStopChars(htmlStopChars);
    }
    myHtmlStopChars = new char[htmlStopChars.size()];
    int i = 0;
    for (Character aChar : htmlStopChars) {
      myHtmlStopChars[i] = aChar;
      i++;
    }
  }

  private static boolean isMatcherReasonable(@Nullable String start, @Nullable String end) {
    return isDelimiterReasonable(start) && isDelimiterReasonable(end);
  }

  public static boolean isDelimiterReasonable(@Nullable String delimiter) {
    // True for non-null text with some non-space character; null, empty and all-space delimiters
    // disable the matching block.
    return !StringUtil.isEmptyOrSpaces(delimiter);
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myTokenType = null;
    myTokenStart = startOffset;
    myTokenEnd = startOffset;
    myBufferEnd = endOffset;

    // Unpacks the value produced by getState: the remainder is the Blade code, the quotient the
    // PHP lexer state.
    int state = initialState % PHP_STATE_CONSTANT;
    int phpState = initialState / PHP_STATE_CONSTANT;
    myPhpLexer = new PhpHighlightingLexer();
    myPhpLexer.start(myBuffer, myTokenStart, myBufferEnd, phpState);
    myState = State.getByCode(state, initialState);
    // Setting myNextState makes the first locateToken resume in the restored state.
    myNextState = myState;
  }

  @Override
  public int getState() {
    // The state reported is that of the current token, so it must be located first; only at the
    // buffer end may no token exist.
    if (myTokenType == null) {
      locateToken();
      if (myTokenStart < myBufferEnd) {
        LOG.assertTrue(myTokenType != null);
        LOG.assertTrue(myState != null);
      }
    }
    int state = myState.getCode();
    int phpState = myPhpLexer.getState();
    return state + phpState * PHP_STATE_CONSTANT;
  }

  @Nullable
  @Override
  public IElementType getTokenType() {
    if (myTokenType == null) {
      locateToken();
    }
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    if (myTokenType == null) {
      locateToken();
    }
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    if (myTokenType == null) {
      locateToken();
    }
    return myTokenEnd;
  }

  @Override
  public void advance() {
    // Locating before clearing fixes myTokenEnd, so each advance steps past exactly one token even
    // if no getter was called.
    if (myTokenType == null) {
      locateToken();
    }
    myTokenType = null;
  }

  @NotNull
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  public int getBufferEnd() {
    return myBufferEnd;
  }

  private void locateToken() {
    if (myTokenType != null) {
      return;
    }
    // Each token starts where the previous one ended; at the buffer end myTokenType stays null,
    // which callers read as end of input.
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myBufferEnd) {
      return;
    }

    myState = myNextState;

    switch (myState) {
      // The three block cases fall through when their end delimiter is blank, so such a state
      // tries the next block's delimiter and finally the after-directive handling.
      case ESCAPED_TEXT_BLOCK:
        if (isDelimiterReasonable(myEscapedTextBlockEndDelimiter)) {
          matchInTextBlock(myEscapedTextBlockEndDelimiter, BladeTokenTypes.ESCAPED_TEXT_BLOCK_CONTENT, BladeTokenTypes.ESCAPED_TEXT_BLOCK_END);
          return;
        }
      case TEXT_BLOCK:
        if (isDelimiterReasonable(myTextBlockEndDelimiter)) {
          matchInTextBlock(myTextBlockEndDelimiter, BladeTokenTypes.TEXT_BLOCK_CONTENT, BladeTokenTypes.TEXT_BLOCK_END);
          return;
        }
      case RAW_TEXT_BLOCK:
        if (isDelimiterReasonable(myRawTextBlockEndDelimiter)) {
          matchInTextBlock(myRawTextBlockEndDelimiter, BladeTokenTypes.RAW_TEXT_BLOCK_CONTENT, BladeTokenTypes.RAW_TEXT_BLOCK_END);
          return;
        }
      case AFTER_DIRECTIVE:
        if (handleAfterDirective()) {
          return;
        }
        break;
      case AFTER_PHP_DIRECTIVE:
        // Handles the '@php(' form: if a parenthesis follows, parameters are lexed like other
        // directives; otherwise the state is reset and handleAfterPhpDirective overwrites this
        // token.
        handleAfterDirective();
        if (myNextState == State.IN_DIRECTIVE_PARAMETERS) {
          return;
        }
        myNextState = State.AFTER_PHP_DIRECTIVE;
        if (handleAfterPhpDirective()) {
          return;
        }
        break;
      case IN_DIRECTIVE_PARAMETERS:
        if (handleInDirectiveParameters()) {
          return;
        }
        break;
      case YYINITIAL:
        if (handleInitial()) {
          return;
        }
        break;
    }

    // Something unexpected happened. Consume one character as a bad token then.

    myTokenEnd = myTokenStart + 1;
    myTokenType = BladeTokenTypes.BAD_CHARACTER;
    // Restarting from the initial state lets the next character be matched afresh.
    myNextState = State.YYINITIAL;
  }

  private boolean handleInitial() {
    int bestLength = 0;
    Matcher bestMatcher = null;
    // Keeps the PHP lexer aligned: if its token ends exactly here it moves on, if it lags behind
    // it restarts here from state 0, and if it is ahead we are inside its current token.
    if (myPhpLexer.getTokenEnd() == myTokenStart) {
      myPhpLexer.advance();
    }
    else if (myPhpLexer.getTokenEnd() < myTokenStart) {
      myPhpLexer.start(myBuffer, myTokenStart, myBufferEnd, 0);
    }

    // The PHP lexer can't be restarted from its current state, so follow its token bounds.
    if (isPhpLexerStateUnrestartable(myPhpLexer)) {
      return setMatchBasedOnPhpLexer();
    }

    // Text before the first stop character wins over the matchers; it returns null when the
    // current character is a stop character, letting the matchers try.
    Pair<Integer, IElementType> match = findMatchInsideHtml();
    if (match != null) {
      return setMatch(match.first, match.second);
    }

    // Only a strictly longer match replaces the best one, so ties go to the earlier matcher; for
    // 'Hi {{ $x }}' the HTML run gives 'Hi ' and then the plain block matcher gives '{{'.
    for (Matcher matcher : myInitialMatchers) {
      int length = matcher.match();
      if (length > bestLength) {
        bestLength = length;
        bestMatcher = matcher;
      }
    }

    if (bestMatcher == null) {
      LOG.assertTrue(myPhpLexer.getTokenEnd() > myTokenStart, "PhpLexer " + myPhpLexer.getTokenEnd() + ", myTokenStart " + myTokenStart);
      // Typically a stop character that starts no valid construct, such as '@' before an unknown
      // name, which is then consumed as HTML text up to the next stop character.
      match = findMatchInsideHtmlWithFirstSymbolNotConsideredSuspicious();
      if (match != null) {
        return setMatch(match.first, match.second);
      }
      // Outside HTML the text up to the PHP token end becomes PHP text; the assertion guards
      // against an empty token.
      return setMatch(myPhpLexer.getTokenEnd(), BladeTokenTypes.TEMPLATE_PHP_TEXT);
    }

    // The end must be set before apply, because DirectiveMatcher.apply reads the text between
    // myTokenStart and myTokenEnd.
    myTokenEnd = myTokenStart + bestLength;
    bestMatcher.apply(bestLength);
    return true;
  }

  @Nullable
  private Pair<Integer, IElementType> findMatchInsideHtml() {
    // Works only while the PHP lexer's current HTML token covers myTokenStart, and never reads
    // past that token's end.
    if (myPhpLexer.getTokenType() == PhpTokenTypes.HTML 
        && myPhpLexer.getTokenStart() <= myTokenStart 
        && myPhpLexer.getTokenEnd() > myTokenStart)
    {
      // check if we have white space consumed only
      int offset = myTokenStart;
      int tokenEnd = myPhpLexer.getTokenEnd();
      for (; offset < tokenEnd; offset++) {
        char symbol = myBuffer.charAt(offset);
        if (Character.isWhitespace(symbol)) {
          continue;
        }
        break;
      }

      if (offset > myTokenStart) {
        return Pair.create(offset, BladeTokenTypes.WHITESPACE);
      }

      // Example: for 'ab@c' inside HTML, the scan stops at '@' and returns offset 2 as HTML text.
      for (; offset < tokenEnd; offset++) {
        char symbol = myBuffer.charAt(offset);
        if (isSuspiciousChar(symbol)) {
          break;
        }
      }

      // Zero-length tokens are never produced.
      if (offset > myTokenStart) {
        return Pair.create(offset, BladeTokenTypes.TEMPLATE_HTML_TEXT);
      }
    }
    return null;
  }

  /**
   * Behaves like {@link #findMatchInsideHtml()} but consumes the first character even if it is recognised as fishy
   *
   * @return result of matching PHP lexer inside html
   */
  @Nullable
  private Pair<Integer, IElementType> findMatchInsideHtmlWithFirstSymbolNotConsideredSuspicious() {
    if (myPhpLexer.getTokenType() == PhpTokenTypes.HTML
        && myPhpLexer.getTokenStart() <= myTokenStart
        && myPhpLexer.getTokenEnd() > myTokenStart)
    {
      int offset = myTokenStart;
      int tokenEnd = myPhpLexer.getTokenEnd();
      for (; offset < tokenEnd; offset++) {
        // Skipping the first character guarantees at least one character is consumed, so lexing
        // moves past a stop character no matcher accepted.
        if (offset == myTokenStart) {
          continue;
        }
        if (isSuspiciousChar(myBuffer.charAt(offset))) {
          break;
        }
      }
      if (offset > myTokenStart) {
        return Pair.create(offset, BladeTokenTypes.TEMPLATE_HTML_TEXT);
      }
    }
    return null;
  }
  
  private boolean isSuspiciousChar(char c) {
    // Linear scan; the array holds only one entry per distinct delimiter first character.
    for (char aChar : myHtmlStopChars) {
      if (aChar == c) {
        return true;
      }
    }
    return false;
  }

  private boolean setMatchBasedOnPhpLexer() {
    // The whole remaining PHP token becomes one Blade token, HTML or PHP text by its PHP type.
    IElementType type = myPhpLexer.getTokenType();
    if (type == PhpTokenTypes.HTML) {
      return setMatch(myPhpLexer.getTokenEnd(), BladeTokenTypes.TEMPLATE_HTML_TEXT);
    }
    else {
      return setMatch(myPhpLexer.getTokenEnd(), BladeTokenTypes.TEMPLATE_PHP_TEXT);
    }
  }

  private static boolean isPhpLexerStateUnrestartable(PhpHighlightingLexer lexer) {
    int state = lexer.getState();
    // The start state always counts as restartable; any other state must be accepted by the PHP
    // lexer as a restart point.
    return state != lexer.getStartState() && !lexer.isRestartableState(state);
  }

  private boolean handleInDirectiveParameters() {
    
    // Example '@if(f(x))': '(' gives LBRACE at depth 1, 'f' content, '(' content at depth 2, 'x'
    // content, ')' content at depth 1, and the last ')' gives RBRACE at depth 0.
    int offset = myTokenStart;
    char c = myBuffer.charAt(offset);
    
    // Braces have their own tokens.
    if (c == '(') {
      directiveParenCounter++;
      if (directiveParenCounter == 1) {
        // Only the outermost opening parenthesis is a directive brace.
        return setMatch(offset + 1, BladeTokenTypes.DIRECTIVE_LBRACE);
      }
      else {
        return setMatch(offset + 1, BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT);
      }
    }
    if (c == ')') {
      directiveParenCounter--;
      // Using <= 0 also closes on a ')' reached with no '(' before it, where the depth drops to
      // -1.
      if (directiveParenCounter <= 0) {
        myNextState = State.YYINITIAL;
        return setMatch(offset + 1, BladeTokenTypes.DIRECTIVE_RBRACE);
      }
      else {
        return setMatch(offset + 1, BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT);
      }
    }
    
    // Consumes at least one character, stopping before the next parenthesis or at the buffer end;
    // quoted strings are skipped whole so '(' or ')' inside them are not counted.
    while (true) {
      if (c == '\'' || c == '"') {
        offset = handleStringLiteral(c, offset + 1);
      }
      else {
        offset += 1;
      }
      if (offset >= myBufferEnd) {
        break;
      }
      c = myBuffer.charAt(offset);
      if (c == '(' || c == ')') {
        break;
      }
    }

    return setMatch(offset, BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT);
  }

  private int handleStringLiteral(char endingQuote, int offset) {
    
    // Starts just after the opening quote; a backslash skips the following character, so an
    // escaped quote does not end the literal.
    for (; offset < myBufferEnd; offset++) {
      char c = myBuffer.charAt(offset);
      if ('\\' == c && offset + 1 < myBufferEnd) {
        offset += 1;
      }
      else if (endingQuote == c) {
        return Math.min(offset + 1, myBufferEnd);
      }
    }

    // An unterminated literal runs to the buffer end.
    return offset;
  }

  /**
   * Consumes whitespace after a directive and decides whether the directive parameters section follows.
   *
   * @return always {@code true}
   */
  private boolean handleAfterDirective() {
    int offset = myTokenStart;
    char c;
    // Leaves c as the first non-whitespace character, with offset one past it, or as the last
    // character if the buffer ends first.
    do {
      c = myBuffer.charAt(offset++);
    }
    while (offset < myBufferEnd && Character.isWhitespace(c));

    if (c == '(' || c == ')') {
      myNextState = State.IN_DIRECTIVE_PARAMETERS;
      directiveParenCounter = 0;
    }
    else {
      myNextState = State.YYINITIAL;
    }

    // We want to process '(' or ')' on the next step.
    return setMatch(offset == myBufferEnd && Character.isWhitespace(c) ? offset : offset - 1, BladeTokenTypes.WHITESPACE);
  }

  private boolean handleAfterPhpDirective() {
    int offset = myTokenStart;
    // Leading whitespace is its own token, lexed while myNextState is still AFTER_PHP_DIRECTIVE.
    while (offset < myBufferEnd && Character.isWhitespace(myBuffer.charAt(offset))) {
      offset++;
    }
    if (offset > myTokenStart) {
      return setMatch(offset, BladeTokenTypes.WHITESPACE);
    }

    // Searches for the literal, case-sensitive '@endphp'; without it the content runs to the
    // buffer end.
    while (offset < myBufferEnd && !bufferMatches(offset, "@endphp")) {
      offset++;
    }
    if (offset == myTokenStart) {
      myState = State.YYINITIAL;
      // '@endphp' right here is handed to the initial handling so the directive matcher lexes it
      // and sets the next state.
      return handleInitial();
    }
    else {
      if (bufferMatches(offset, "@endphp")) {
        // Whitespace before '@endphp' is left out of the content and lexed later in the initial
        // state; for '@php $a = 1;\n@endphp' the tokens are ' ', '$a = 1;', '\n', then the
        // directive.
        while (offset > myTokenStart && Character.isWhitespace(myBuffer.charAt(offset - 1))) {
          offset--;
        }
      }
      myNextState = State.YYINITIAL;
      return setMatch(offset, BladeTokenTypes.PHP_DIRECTIVE_CONTENT);
    }
  }

  private boolean bufferMatches(int offset, String text) {
    // Checking the bounds first keeps charAt within myBufferEnd; a seven-character text at six
    // characters before the end never matches.
    if (offset > myBufferEnd - text.length()) {
      return false;
    }
    for (int i = 0; i < text.length(); i++) {
      if (myBuffer.charAt(offset + i) != text.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  private void matchInTextBlock(String endDelimiter, IElementType contentType, IElementType endType) {
    // The end delimiter right here ends the block and returns to the initial state.
    if (CharArrayUtil.regionMatches(myBuffer, myTokenStart, myBufferEnd, endDelimiter)) {
      setMatch(myTokenStart + endDelimiter.length(), endType);
      myNextState = State.YYINITIAL;
      return;
    }
    // The first character is already known not to start the delimiter, so content is at least one
    // character; with '}}' as end, ' $x }}' yields ' $x ' then '}}'.
    int offset = myTokenStart + 1;
    while (offset < myBufferEnd && !CharArrayUtil.regionMatches(myBuffer, offset, myBufferEnd, endDelimiter)) {
      offset++;
    }
    setMatch(offset, contentType);
  }

  private boolean setMatch(int endOffset, IElementType tokenType) {
    myTokenEnd = endOffset;
    myTokenType = tokenType;
    // Always true so handlers can return the call directly.
    return true;
  }

  private class CommentMatcher implements Matcher {

    public static final String START_DELIMITER = "{{--";

    @Override
    public int match() {
      int offset = myTokenStart;
      String startDelimiter = START_DELIMITER;
      String endDelimiter = "--}}";
      // The token spans both delimiters, so '{{-- a --}}' has length 11; an unclosed comment runs
      // to the buffer end.
      if (CharArrayUtil.regionMatches(myBuffer, offset, myBufferEnd, startDelimiter)) {
        offset += startDelimiter.length();
        char firstCharInSuffix = endDelimiter.charAt(0);
        while (offset < myBufferEnd) {
          char c = myBuffer.charAt(offset);
          // Comparing one character first avoids a region comparison at most offsets.
          if (c == firstCharInSuffix && CharArrayUtil.regionMatches(myBuffer, offset, myBufferEnd, endDelimiter)) {
            return offset + endDelimiter.length() - myTokenStart;
          }
          offset++;
        }

        return myBufferEnd - myTokenStart;
      }
      return -1;
    }

    @Override
    public void apply(int length) {
      myTokenType = BladeTokenTypes.COMMENT;
    }

    @Override
    public void registerHtmlStopChars(Collection<Character> chars) {
      chars.add(START_DELIMITER.charAt(0));
    }
  }

  private final class DirectiveMatcher implements Matcher {

    private final Set<String> myDirectives;

    private DirectiveMatcher(Set<String> directives) {
      myDirectives = directives;
    }

    @Override
    public int match() {
      int offset = myTokenStart;
      // The name after '@' is letters and '-' only, so '@foo_bar' is looked up as '@foo'; the text
      // including '@' must be in the lowercased set.
      char c = myBuffer.charAt(offset);
      if (c != '@') {
        return -1;
      }
      do {
        offset++;
        if (offset >= myBufferEnd) {
          break;
        }
        c = myBuffer.charAt(offset);
      }
      while (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '-');
      if (offset > myTokenStart) {
        String directiveText = myBuffer.subSequence(myTokenStart, offset).toString();
        if (!myDirectives.contains(StringUtil.toLowerCase(directiveText))) {
          return -1;
        }
      }
      
      return offset - myTokenStart;
    }

    @Override
    public void apply(int length) {
      // Uses the bounds set by handleInitial before apply; a PHP directive leads to
      // AFTER_PHP_DIRECTIVE, any other to AFTER_DIRECTIVE, and a name with no known type becomes
      // CUSTOM_DIRECTIVE.
      String directiveText = myBuffer.subSequence(myTokenStart, myTokenEnd).toString();
      IElementType result = BladeTokenSets.getDirectiveType(directiveText);
      if (result == BladeTokenTypes.PHP_DIRECTIVE) {
        myNextState = State.AFTER_PHP_DIRECTIVE;
      }
      else {
        myNextState = State.AFTER_DIRECTIVE;
      }
      myTokenType = result == null ? BladeTokenTypes.CUSTOM_DIRECTIVE : result;
    }

    @Override
    public void registerHtmlStopChars(Collection<Character> chars) {
      chars.add('@');
    }
  }

  private final class SomeTextBlockMatcher implements Matcher {

    private final String        prefix;
    private final IElementType type;
    private final State         newState;

    private SomeTextBlockMatcher(String prefix, IElementType type, State newState) {
      this.prefix = prefix;
      this.type = type;
      this.newState = newState;
    }

    @Override
    public int match() {
      // Returns the delimiter length and leaves the rest of the block to matchInTextBlock in the
      // new state.
      if (CharArrayUtil.regionMatches(myBuffer, myTokenStart, myBufferEnd, prefix)) {
        // an '@' right before the delimiter escapes it
        if (myTokenStart > 0 && myBuffer.charAt(myTokenStart - 1) == '@') {
          return -1;
        }
        return prefix.length();
      }
      return -1;
    }

    @Override
    public void apply(int length) {
      myNextState = newState;
      myTokenType = type;
    }

    @Override
    public void registerHtmlStopChars(Collection<Character> chars) {
      chars.add(prefix.charAt(0));
    }
  }
}
