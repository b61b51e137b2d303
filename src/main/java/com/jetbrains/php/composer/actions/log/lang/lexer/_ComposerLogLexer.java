package com.jetbrains.php.composer.actions.log.lang.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.composer.actions.log.ComposerLogConsoleViewInterface.MessagePart;

import java.io.Reader;

/**
 * Scanner of the Composer log text. The log is line based: each line starts with the prefix of
 * its message part (see {@link MessagePart}). An id line is the message id (prefix and id, up to
 * the first blank), optionally followed by the settings tag and the one-character settings id; a
 * command line is the command tag and the command; output and summary lines are one token each,
 * prefix included. Line breaks and blanks between tokens are white space; any other line is text.
 */
public class _ComposerLogLexer implements FlexLexer {
  public static final int YYINITIAL = 0;
  /** After the message id, on the id line. */
  static final int AFTER_ID = 1;
  /** After the settings tag: the next character is the settings id. */
  static final int SETTINGS_ID = 2;
  /** After the command tag: the rest of the line is the command. */
  static final int COMMAND = 3;

  /**
   * Marks the settings id on an id line. The message id token stops before it even when no blank
   * comes in between.
   */
  private static final char SETTINGS_TAG = '\u2006';

  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState = YYINITIAL;

  public _ComposerLogLexer(Reader in) {
  }

  @Override
  public void yybegin(int state) {
    myState = state;
  }

  @Override
  public int yystate() {
    return myState;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myTokenStart = start;
    myTokenEnd = start;
    myEnd = end;
    myState = initialState;
  }

  @Override
  public IElementType advance() {
    myTokenStart = myTokenEnd;
    // A null token ends the scan once the end offset given to reset is reached.
    if (myTokenStart >= myEnd) return null;
    char c = myBuffer.charAt(myTokenStart);
    // A line break is checked before the state, so it always ends the token and sends the scan
    // back to line start. No state carries over to the next line, e.g. a command tag right before
    // a break yields no COMMAND_TEXT at all.
    if (c == '\n' || c == '\r') {
      myTokenEnd = myTokenStart + 1;
      myState = YYINITIAL;
      return ComposerLogTokenTypes.WHITE_SPACE;
    }
    switch (myState) {
      case SETTINGS_ID:
        // The settings id is exactly one character, whatever that character is.
        myTokenEnd = myTokenStart + 1;
        myState = AFTER_ID;
        return ComposerLogTokenTypes.TEXT;
      case COMMAND:
        myTokenEnd = lineEnd(myTokenStart);
        myState = YYINITIAL;
        return ComposerLogTokenTypes.COMMAND_TEXT;
      case AFTER_ID:
        if (c == ' ' || c == '\t') {
          myTokenEnd = blanksEnd(myTokenStart);
          return ComposerLogTokenTypes.WHITE_SPACE;
        }
        if (c == SETTINGS_TAG) {
          myTokenEnd = myTokenStart + 1;
          myState = SETTINGS_ID;
          return ComposerLogTokenTypes.SETTINGS_ID_TAG_START;
        }
        // Anything else after the id, up to the line end, is one text token.
        myTokenEnd = lineEnd(myTokenStart);
        return ComposerLogTokenTypes.TEXT;
      default:
        return advanceAtLineStart(c);
    }
  }

  private IElementType advanceAtLineStart(char c) {
    if (c == ' ' || c == '\t') {
      myTokenEnd = blanksEnd(myTokenStart);
      return ComposerLogTokenTypes.WHITE_SPACE;
    }
    // Prefixes are compared as one-character strings. A MessagePart prefix longer than one
    // character would never match here.
    String prefix = String.valueOf(c);
    if (prefix.equals(MessagePart.ID.getPrefix())) {
      int end = myTokenStart + 1;
      while (end < myEnd && !Character.isWhitespace(myBuffer.charAt(end)) && myBuffer.charAt(end) != SETTINGS_TAG) end++;
      myTokenEnd = end;
      myState = AFTER_ID;
      return ComposerLogTokenTypes.MESSAGE_ID;
    }
    if (prefix.equals(MessagePart.COMMAND.getPrefix())) {
      myTokenEnd = myTokenStart + 1;
      myState = COMMAND;
      return ComposerLogTokenTypes.COMMAND_TAG_START;
    }
    // Output, summary and plain text lines are each one token from the current position to the
    // line end, prefix included.
    myTokenEnd = lineEnd(myTokenStart);
    if (prefix.equals(MessagePart.OUTPUT.getPrefix())) return ComposerLogTokenTypes.OUTPUT_TEXT;
    if (prefix.equals(MessagePart.SUCCESS_SUMMARY.getPrefix()) || prefix.equals(MessagePart.FAILURE_SUMMARY.getPrefix())) {
      return ComposerLogTokenTypes.SUMMARY_TEXT;
    }
    return ComposerLogTokenTypes.TEXT;
  }

  private int lineEnd(int from) {
    int end = from;
    while (end < myEnd && myBuffer.charAt(end) != '\n' && myBuffer.charAt(end) != '\r') end++;
    return end;
  }

  private int blanksEnd(int from) {
    int end = from;
    while (end < myEnd && (myBuffer.charAt(end) == ' ' || myBuffer.charAt(end) == '\t')) end++;
    return end;
  }
}
