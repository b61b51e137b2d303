package com.jetbrains.php.composer.actions.log;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.composer.actions.log.lang.lexer.ComposerLogLexer;
import com.jetbrains.php.composer.actions.log.lang.lexer.ComposerLogTokenTypes;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ComposerLogLexerTest {
  /**
   * The prefixes come from MessagePart, so the expected tokens follow them if they change.
   */
  private static final String ID = ComposerLogConsoleViewInterface.MessagePart.ID.getPrefix();
  private static final String COMMAND = ComposerLogConsoleViewInterface.MessagePart.COMMAND.getPrefix();
  private static final String OUTPUT = ComposerLogConsoleViewInterface.MessagePart.OUTPUT.getPrefix();
  private static final String SUCCESS = ComposerLogConsoleViewInterface.MessagePart.SUCCESS_SUMMARY.getPrefix();

  /**
   * Collects "TYPE:text" for each token and drops whitespace tokens.
   */
  private static List<String> tokens(String text) {
    ComposerLogLexer lexer = new ComposerLogLexer();
    lexer.start(text);
    List<String> result = new ArrayList<>();
    IElementType type;
    while ((type = lexer.getTokenType()) != null) {
      if (type != ComposerLogTokenTypes.WHITE_SPACE) {
        result.add(type + ":" + text.substring(lexer.getTokenStart(), lexer.getTokenEnd()));
      }
      lexer.advance();
    }
    return result;
  }

  @Test
  void messageLinesBecomeTheirParts() {
    String log = ID + ComposerLogService.MessageId.getFirst().getTextPart() + "\n" +
                 COMMAND + "composer install\n" +
                 OUTPUT + "Installing dependencies\n" +
                 OUTPUT + "Nothing to install\n" +
                 SUCCESS + "Done\n";
    // The command prefix and the command text are separate tokens. Output and summary tokens keep
    // their prefix.
    assertEquals(List.of("MESSAGE_ID:" + ID + "#1.",
                         "COMMAND_TAG_START:" + COMMAND,
                         "COMMAND_TEXT:composer install",
                         "OUTPUT_TEXT:" + OUTPUT + "Installing dependencies",
                         "OUTPUT_TEXT:" + OUTPUT + "Nothing to install",
                         "SUMMARY_TEXT:" + SUCCESS + "Done"), tokens(log));
  }

  @Test
  void settingsIdFollowsTheTagEvenWhenItLooksLikeAPrefix() {
    String log = ID + "#2. \u2006" + ID + "\nplain text\n";
    assertEquals(List.of("MESSAGE_ID:" + ID + "#2.",
                         "SETTINGS_ID_TAG_START:\u2006",
                         "TEXT:" + ID,
                         "TEXT:plain text"), tokens(log));
  }
}
