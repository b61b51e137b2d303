/*
 * Lexes Blade templates with a Blade lexer as the delegate, and switches to a PHP highlighting
 * lexer whenever the mapping service returns injection info for a Blade token and the directive
 * seen just before it. In PHP mode the PHP lexer runs over prefix + token text + suffix, and its
 * offsets are shifted back into buffer coordinates and clamped to the injected token's range. When
 * a PHP token starts at or past the end of that range, control returns to the Blade lexer, which
 * advances at once and may enter another PHP part. Positions record both lexers and the mode
 * fields, so restore can resume on either side.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerPosition;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.lexer.BladeLexer;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.blade.psi.BladeTokenSets;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.lang.highlighter.PhpHighlightingLexer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeInjectingLexer extends DelegateLexer {
  private static final Logger LOG = Logger.getInstance(BladeInjectingLexer.class);
  private static final boolean FORCE_SYSTEM_OUT_PRINTLN = false;

  @Nullable
  private final Project myProject;
  private final Lexer myPhpLexer;
  private boolean isInPhp = false;
  /**
   * Buffer start of the injected Blade token; together with phpCodeEndOffset it bounds the range
   * PHP tokens are clamped to, and all three offsets are zero outside PHP mode.
   */
  private int phpCodeBeginningOffset = 0;
  /**
   * Length of the PHP prefix, which is lexed by the PHP lexer but has no characters in the buffer,
   * so it is subtracted when mapping offsets back.
   */
  private int phpCodeIgnoredPrefixLength = 0;
  private int phpCodeEndOffset = 0;

  /**
   * Text of the latest directive token, passed with the token type to the mapping service so a
   * parameter is injected according to its directive; it is cleared on entering and on leaving a
   * PHP part.
   */
  @Nullable
  private String myLatestDirectiveText;

  public BladeInjectingLexer(@Nullable Project project) {
    super(new BladeLexer(project));
    myProject = project;
    myPhpLexer = new PhpHighlightingLexer();
  }

  private int getBladeOffsetFromPhp(int offsetInPhp) {
    return getBladeOffsetFromPhp(offsetInPhp, phpCodeBeginningOffset, phpCodeIgnoredPrefixLength);
  }

  private static int getBladeOffsetFromPhp(int offsetInPhp, int beginningOffset, int ignoredPrefixLength) {
    // With the token at 10 and a prefix of length 6, PHP offset 6 (first real character) maps to
    // 10, and PHP offset 9 maps to 13; an offset inside the prefix, such as 2, maps to 6, before
    // the token.
    return beginningOffset + offsetInPhp - ignoredPrefixLength;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    // Only a start in state 0 is supported; any other state is reported through the log, and
    // lexing goes on.
    LOG.assertTrue(initialState == 0, initialState);
    isInPhp = false;
    super.start(buffer, startOffset, endOffset, initialState);
    // The first token may itself be a directive, so it is remembered for the lookup made on the
    // next advance.
    updateLatestDirectiveText(myDelegate.getTokenType());
    trace("Started:", true);
  }

  @Override
  public int getState() {
    if (isInPhp) {
      // A PHP state s is reported as -s-1, so PHP state 0 becomes -1 and PHP state 3 becomes -4.
      return -myPhpLexer.getState() - 1;
    }
    return myDelegate.getState();
  }

  @Nullable
  @Override
  public IElementType getTokenType() {
    return isInPhp ? myPhpLexer.getTokenType() : myDelegate.getTokenType();
  }

  @Override
  public int getTokenStart() {
    if (isInPhp) {
      final int bladeOffset = getUnvalidatedPhpTokenStart();
      trace("Got token start with offset " + bladeOffset, false);

      //check that ignored element is placed before edited part completely
      assertInLog (bladeOffset <= phpCodeEndOffset);
      // A PHP token that began inside the prefix maps to an offset before the injected token;
      // clamping keeps it from reaching back into Blade text (start 10, prefix 6, PHP start 4
      // gives 8, returned as 10).
      return Math.max(bladeOffset, phpCodeBeginningOffset);
    }
    return myDelegate.getTokenStart();
  }

  private int getUnvalidatedPhpTokenStart() {
    final int phpTokenStart = myPhpLexer.getTokenStart();
    return getBladeOffsetFromPhp(phpTokenStart);
  }

  @Override
  public int getTokenEnd() {
    if (isInPhp) {
      final int bladeOffset = getUnvalidatedPhpTokenEnd();
      trace("Got token end with offset " + bladeOffset, false);

      //check that we are in edited part
      assertInLog (bladeOffset > phpCodeBeginningOffset);
      // A token that runs into the suffix is cut at the end of the injected token, so callers
      // never see offsets past it.
      return Math.min(bladeOffset, phpCodeEndOffset);
    }
    return myDelegate.getTokenEnd();
  }

  private int getUnvalidatedPhpTokenEnd() {
    final int phpTokenEnd = myPhpLexer.getTokenEnd();
    return getBladeOffsetFromPhp(phpTokenEnd);
  }

  @Override
  public void advance() {
    if (isInPhp) {
      advanceInPhp();
    }
    else {
      advanceInBlade();
    }
  }

  private void advanceInBlade() {
    myDelegate.advance();
    IElementType currentTokenType = myDelegate.getTokenType();
    BladeInjectionInfo injectionInfo = null;
    if (currentTokenType != null) {
      IElementType parsingCompatibleType = getParsingCompatibleType(currentTokenType);
      // The lookup uses the paired type from getParsingCompatibleType, together with the directive
      // text remembered before this token.
      injectionInfo = BladeInjectionMappingService.getInstance(myProject).getInfo(parsingCompatibleType, myLatestDirectiveText);
    }
    if (injectionInfo != null) {
      // Cleared so the directive cannot trigger injection for any later token.
      myLatestDirectiveText = null;
      trace("Advanced in Blade too far:", true);
      enterPhpPart(injectionInfo);


      // The PHP lexer sees the Blade token text wrapped in the prefix and suffix, so the content
      // is lexed in PHP context; only the part between them lies in the buffer.
      final String phpText = injectionInfo.getPhpPrefix() + myDelegate.getTokenText() + injectionInfo.getPhpSuffix();
      trace("Advance: moved to php text: " + phpText, false);
      myPhpLexer.start(phpText);
      trace("Advance: started in  PHP. Now", true);

      // Skips PHP tokens lying wholly inside the prefix; a token ending exactly at the prefix
      // length also belongs to the prefix.
      while (myPhpLexer.getTokenEnd() <= phpCodeIgnoredPrefixLength) {
        myPhpLexer.advance();
        trace("Advanced in PHP a little more to", true);
      }
      //make sure that there is no overlapping elements
      assertInLog (phpCodeIgnoredPrefixLength >= myPhpLexer.getTokenStart());
      // A token crossing the prefix border is kept and only traced; getTokenStart clamps its start
      // to phpCodeBeginningOffset.
      if (phpCodeIgnoredPrefixLength > myPhpLexer.getTokenStart()) {
        trace("Php element intersects code border", true);
      }
    }
    else {
      updateLatestDirectiveText(currentTokenType);
      trace("Advanced in Blade:", true);
    }
  }

  /**
   * Swaps each listed token type with its paired element type, in both directions; any other type,
   * including directive tokens, is returned unchanged.
   */
  private static IElementType getParsingCompatibleType(IElementType type) {
    if (type == BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT) {
      return BladeElementTypes.DIRECTIVE_PARAMETER;
    }
    if (type == BladeElementTypes.DIRECTIVE_PARAMETER) {
      return BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT;
    }
    if (type == BladeTokenTypes.TEXT_BLOCK_CONTENT) {
      return BladeElementTypes.TEXT_BLOCK;
    }
    if (type == BladeElementTypes.TEXT_BLOCK) {
      return BladeTokenTypes.TEXT_BLOCK_CONTENT;
    }
    if (type == BladeTokenTypes.ESCAPED_TEXT_BLOCK_CONTENT) {
      return BladeElementTypes.ESCAPED_TEXT_BLOCK;
    }
    if (type == BladeElementTypes.ESCAPED_TEXT_BLOCK) {
      return BladeTokenTypes.ESCAPED_TEXT_BLOCK_CONTENT;
    }
    if (type == BladeTokenTypes.RAW_TEXT_BLOCK_CONTENT) {
      return BladeElementTypes.RAW_TEXT_BLOCK;
    }
    if (type == BladeElementTypes.RAW_TEXT_BLOCK) {
      return BladeTokenTypes.RAW_TEXT_BLOCK_CONTENT;
    }
    return type;
  }

  private void updateLatestDirectiveText(IElementType currentTokenType) {
    // Whitespace and the directive's opening brace leave the remembered text alone, so a directive
    // followed by " (" still reaches its parameter; any other token stores its text if it is a
    // directive and null otherwise.
    if (currentTokenType != BladeTokenTypes.WHITESPACE && currentTokenType != BladeTokenTypes.DIRECTIVE_LBRACE) {
      myLatestDirectiveText = BladeTokenSets.DIRECTIVES.contains(currentTokenType) ? myDelegate.getTokenText() : null;
    }
  }

  private void enterPhpPart(@NotNull BladeInjectionInfo injectionInfo) {
    isInPhp = true;
    // Read from the delegate, which is still on the token being injected, so the PHP range matches
    // that token exactly.
    phpCodeBeginningOffset = myDelegate.getTokenStart();
    trace("phpCodeBeginningOffset=" + phpCodeBeginningOffset, false);
    phpCodeEndOffset = myDelegate.getTokenEnd();
    trace("phpCodeEndOffset=" + phpCodeEndOffset, false);
    phpCodeIgnoredPrefixLength = injectionInfo.getPhpPrefix().length();
    trace("phpCodeIgnoredPrefixLength=" + phpCodeIgnoredPrefixLength, false);
  }

  private void advanceInPhp() {
    myPhpLexer.advance();
    trace("First advance in php", true);

    // With the token at [10,13), prefix 6 and suffix length 1, PHP token [9,10) maps to [13,14):
    // the end is past 13 and the start is not before 13, so PHP mode ends.
    final int phpTokenInBladeEndOffset = getUnvalidatedPhpTokenEnd();
    if (phpTokenInBladeEndOffset >= phpCodeEndOffset) {
      int phpTokenInBladeStartOffset = getUnvalidatedPhpTokenStart();
      // A token ending exactly at the end stays in PHP, unless it is the PHP lexer's end of input
      // (null type); with an empty suffix the end of input maps exactly to phpCodeEndOffset and
      // would otherwise never leave.
      if( phpTokenInBladeEndOffset == phpCodeEndOffset && phpTokenInBladeStartOffset <= phpCodeEndOffset && myPhpLexer.getTokenType() != null) {
        trace("Php code still belongs to us:", true);
        return;
      }
      // A token starting before the end and running into the suffix is still reported, cut by
      // getTokenEnd.
      if (phpTokenInBladeStartOffset < phpCodeEndOffset) {
        trace("Php element intersects code border", true);
        return;
      }
      trace("Advanced in php too far, changed to blade:", true);
      // Offsets are reset before advanceInBlade, which then reads the delegate and may enter the
      // next PHP part straight away.
      exitPhpPart();
      advanceInBlade();
    }
  }

  private void exitPhpPart() {
    isInPhp = false;
    phpCodeBeginningOffset = 0;
    phpCodeIgnoredPrefixLength = 0;
    phpCodeEndOffset = 0;

    trace("Left php part", false);

    myLatestDirectiveText = null;
  }

  /**
   * With provideInfo false only the message is logged; with true a token description is built,
   * only when trace logging is enabled, and PHP tokens lying wholly outside the injected range are
   * marked.
   */
  private void trace(@NonNls String message, boolean provideInfo) {
    if (!provideInfo) {
      LOG.trace(message);
    }
    else if (LOG.isTraceEnabled()) {
      @NonNls String lang;
      int start;
      int end;
      String text;
      @NonNls String textRange;
      if (isInPhp) {
        lang = "PHP";
        start = getUnvalidatedPhpTokenStart();
        end = getUnvalidatedPhpTokenEnd();
        text = myPhpLexer.getTokenText();
        if (start > phpCodeEndOffset || (start == phpCodeEndOffset && end > phpCodeEndOffset)) {
          textRange = "Fully after php element: (" + start + ", " + end + ")";
        }
        else if (end < phpCodeBeginningOffset || (end == phpCodeBeginningOffset && start < phpCodeBeginningOffset)) {
          textRange = "Fully before php element: (" + start + ", " + end + ")";
        }
        else {
          textRange = "(" + start + ", " + end + ")";
        }
      }
      else {
        lang = "Blade";
        start = myDelegate.getTokenStart();
        end = myDelegate.getTokenEnd();
        text = myDelegate.getTokenText();
        textRange = "(" + start + ", " + end + ")";
      }

      LOG.trace(message + " " + lang + " " + getTokenType() + " "+ textRange + " " + text);
    }
  }

  /**
   * A failed check logs an error with the whole buffer and the current position; lexing is not
   * stopped.
   */
  private void assertInLog(boolean assertion) {
    if (assertion) return;
    LOG.error(getBufferSequence() + "\n" + getCurrentPosition());
  }

  @NotNull
  @Override
  public LexerPosition getCurrentPosition() {
    // The delegate is always the BladeLexer made in the constructor, so the cast holds.
    return new BladeInjectingLexerPosition((BladeLexer)myDelegate, myPhpLexer, isInPhp, phpCodeBeginningOffset, phpCodeEndOffset,
                                          phpCodeIgnoredPrefixLength, myLatestDirectiveText);
  }

  @Override
  public void restore(@NotNull LexerPosition position) {
    restore((BladeInjectingLexerPosition)position);
  }

  /**
   * Mode fields are set first, then both lexers are restored, the PHP lexer too while in Blade
   * mode, because the position holds both.
   */
  private void restore(@NotNull BladeInjectingLexerPosition position) {
    trace("Restored, before ", true);
    isInPhp = position.isInPhp();
    phpCodeBeginningOffset = position.getPhpCodeBeginningOffset();
    phpCodeEndOffset = position.getPhpCodeEndOffset();
    phpCodeIgnoredPrefixLength = position.getPhpCodeIgnoredPrefixLength();
    myLatestDirectiveText = position.getLatestDirectiveText();

    myDelegate.restore(position.getBladePosition());
    myPhpLexer.restore(position.getPhpPosition());

    trace("Restored, after", true);
  }

  /**
   * Snapshot of both lexers' positions plus the PHP mode fields and directive text, taken when
   * getCurrentPosition is called.
   */
  private static final class BladeInjectingLexerPosition implements LexerPosition {
    private final LexerPosition myBladePosition;
    private final LexerPosition myPhpPosition;

    private final boolean isInPhp;
    private final int phpCodeBeginningOffset;
    private final int phpCodeIgnoredPrefixLength;
    private final int phpCodeEndOffset;

    @Nullable
    private final String myLatestDirectiveText;

    private BladeInjectingLexerPosition(BladeLexer bladeLexer,
                                        Lexer phpLexer,
                                        boolean isInPhp,
                                        int phpCodeBeginningOffset,
                                        int phpCodeEndOffset,
                                        int phpCodeIgnoredPrefixLength,
                                        @Nullable String latestDirectiveText) {
      this.phpCodeIgnoredPrefixLength = phpCodeIgnoredPrefixLength;
      this.phpCodeBeginningOffset = phpCodeBeginningOffset;
      this.phpCodeEndOffset = phpCodeEndOffset;
      myBladePosition = bladeLexer.getCurrentPosition();
      myPhpPosition = phpLexer.getCurrentPosition();
      this.isInPhp = isInPhp;
      myLatestDirectiveText = latestDirectiveText;
    }

    @Override
    public int getOffset() {
      if (isInPhp) {
        // In PHP mode the offset is mapped into buffer coordinates with the same formula the lexer
        // uses for token offsets.
        return getBladeOffsetFromPhp(myPhpPosition.getOffset(), phpCodeBeginningOffset,
                                     phpCodeIgnoredPrefixLength);
      }
      return myBladePosition.getOffset();
    }

    @Override
    public int getState() {
      return isInPhp ? myPhpPosition.getState() : myBladePosition.getState();
    }

    public LexerPosition getBladePosition() {
      return myBladePosition;
    }

    public LexerPosition getPhpPosition() {
      return myPhpPosition;
    }

    public boolean isInPhp() {
      return isInPhp;
    }

    public int getPhpCodeBeginningOffset() {
      return phpCodeBeginningOffset;
    }

    public int getPhpCodeIgnoredPrefixLength() {
      return phpCodeIgnoredPrefixLength;
    }

    public int getPhpCodeEndOffset() {
      return phpCodeEndOffset;
    }

    @Nullable
    public String getLatestDirectiveText() {
      return myLatestDirectiveText;
    }

    @Override
    @NonNls
    public String toString() {
      return "BladeInjectingLexerPosition{\n" +
             " myBladePosition=" + toString(myBladePosition) + ",\n" +
             " myPhpPosition=" + toString(myPhpPosition) + ",\n" +
             " isInPhp=" + isInPhp + ",\n" +
             " phpCodeBeginningOffset=" + phpCodeBeginningOffset + ",\n" +
             " phpCodeIgnoredPrefixLength=" + phpCodeIgnoredPrefixLength + ",\n" +
             " phpCodeEndOffset=" + phpCodeEndOffset + "\n" +
             '}';
    }

    @NonNls
    private static String toString(LexerPosition position) {
      return "LexerPosition{\n" +
             " offset=" + position.getOffset() + ",\n" +
             " state=" + position.getState() + "\n" +
             '}';
    }
  }
}
