/*
 * Lexes nowdoc bodies, where variables and expression substitutions are not detected. start keeps
 * the quoted label without its quotes and enters lexer state 18. tryHeredocBody uses eat to
 * consume text up to the line break before the closing label. It then emits an end token covering
 * the indentation and the label and returns to the previous state. Only one label is held, so each
 * start replaces the last.
 */
package com.jetbrains.php.lang.lexer.managers;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.lexer._PhpLexer;

import java.io.IOException;

public class NowDocManager extends ReadingManager {
  private String heredocID;

  public static IElementType tryHeredocStart(_PhpLexer lexer) throws IOException {
    String text = lexer.yytext().toString();
    int labelEnd = text.length() - 1;
    char semicolon = text.charAt(text.length() - 2);
    if (semicolon == ';') {
      --labelEnd;
      lexer.yypushback(2);
    }
    else lexer.yypushback(1);
    String label = text.substring(0, labelEnd);

    // A label equal to the current one ends the nowdoc; otherwise the whole text is pushed back
    // and lexed again in state 14.
    if (label.equals(lexer.getNdManager().getHeredocID())) {
      lexer.sManager.toPreviousState();
      return PhpTokenTypes.HEREDOC_END;
    }

    lexer.yypushback(lexer.yylength());
    lexer.yybegin(14);
    return lexer.advance();
  }

  public static IElementType tryHeredocBody(_PhpLexer lexer) {
    int eatResult = lexer.getNdManager().eat();
    if (eatResult == END_SEEN) {
      lexer.sManager.toPreviousState();
      // heredocIndentLength comes from the checkForEndDelimiter call that stopped eat.
      lexer.zzMarkedPos += lexer.getNdManager().getHeredocEndLength();
      return PhpTokenTypes.HEREDOC_END;
    }

    if (eatResult < 0) throw new RuntimeException(lexer.zzBuffer + "@@@" + lexer.zzCurrentPos);
    lexer.zzMarkedPos += eatResult - 1;
    return PhpTokenTypes.HEREDOC_CONTENTS;
  }

  public NowDocManager(_PhpLexer lexer) {
    super(lexer);
  }

  public void start() {
    heredocID = lexer.yytext().toString();
    heredocID = heredocID.substring(heredocID.charAt(0) == '<' ? 3 : 4).trim();
    // The first and last characters are always stripped, so 'EOT' becomes EOT.
    heredocID = heredocID.substring(1, heredocID.length() - 1);
    lexer.sManager.toState(18);
  }

  @Override
  protected String getHeredocID() {
    return heredocID;
  }

  private int getHeredocEndLength() {
    return this.heredocIndentLength + heredocID.length();
  }

  public int eat() {
    int pos = 0;
    while (canReadAt(pos)) {
      boolean b = checkForEndDelimiter(pos);
      if (b) {
        break;
      }
      pos++;
    }
    // Only the closing delimiter or the end of input stops the scan, so body tokens are not split
    // at line breaks.
    return pos > 0 ? pos : END_SEEN;
  }

  public void reset() {
    super.reset();
  }
}
