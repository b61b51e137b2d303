/*
 * Lexes heredoc bodies and keeps a stack of labels so heredocs can nest. start pulls the label
 * from the opening text, pushes it and enters lexer state 16. tryHeredocBody calls eat to find the
 * next stop and emits body text. When it reaches the closing label it pops the stack, leaves the
 * state and marks the label as the end token. tryHeredocStart checks a matched candidate label
 * against the top of the stack and otherwise re-lexes the text in state 12.
 */
package com.jetbrains.php.lang.lexer.managers;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.lexer._PhpLexer;

import java.io.IOException;

public class HeredocManager extends ReadingManager {
  private final Stack<String> heredocIDs = new Stack<String>();

  public HeredocManager(_PhpLexer lexer) {
    super(lexer);
  }

  public static IElementType tryHeredocStart(_PhpLexer lexer) throws IOException {
    String text = lexer.yytext().toString();
    int labelEnd = text.length() - 1;
    // The matched text ends with one extra character, optionally preceded by ';'; for example,
    // EOT;x gives the label EOT and pushes two characters back.
    char semicolon = text.charAt(text.length() - 2);
    if (semicolon == ';') {
      --labelEnd;
      lexer.yypushback(2);
    }
    else lexer.yypushback(1);
    String label = text.substring(0, labelEnd);

    if (label.equals(lexer.getHdManager().getHeredocID())) {
      lexer.sManager.toPreviousState();
      return PhpTokenTypes.HEREDOC_END;
    }

    // Not the current label: everything left is pushed back so state 12 lexes it again from the
    // token start.
    lexer.yypushback(lexer.yylength());
    lexer.yybegin(12);
    return lexer.advance();
  }

  public static IElementType tryHeredocBody(_PhpLexer lexer) {
    int eatResult = lexer.getHdManager().eat();
    if (eatResult == END_SEEN) {
      lexer.sManager.toPreviousState();
      // heredocIndentLength was set by the checkForEndDelimiter call that ended eat, so the mark
      // skips the indentation plus the label.
      lexer.zzMarkedPos += lexer.getHdManager().heredocIndentLength + lexer.getHdManager().getHeredocID().length();
      lexer.getHdManager().heredocIDs.pop();
      return PhpTokenTypes.HEREDOC_END;
    }

    if (eatResult == SIMPLE_ESCAPE_SEEN) {
      char point = lexer.zzBuffer.charAt(lexer.zzMarkedPos);
      char end =
        (point == 'x') ? '9' :
        ((point >= '0') && (point <= '7')) ? '7' :
        0;

      // Feed first character
      ++lexer.zzMarkedPos;

      // Feed digits
      if (end > 0) { do {
        ++lexer.zzMarkedPos;
        point = lexer.zzBuffer.charAt(lexer.zzMarkedPos);
      } while((point <= end)&&(point >= '0')); }

      return PhpTokenTypes.ESCAPE_SEQUENCE;
    }
    // An expression substitution or variable at the very start gives a negative code, reported as
    // a runtime exception with the buffer and position.
    if (eatResult < 0) throw new RuntimeException(lexer.zzBuffer + "@@@" + lexer.zzCurrentPos);
    lexer.zzMarkedPos += eatResult - 1;
    return PhpTokenTypes.HEREDOC_CONTENTS;
  }

  public void start() {
    String heredocID = lexer.yytext().toString();
    // Drops three characters when the text starts with '<', otherwise four, then trims; with the
    // quotes removed below, <<< "EOT" becomes EOT.
    heredocID = heredocID.substring(heredocID.charAt(0) == '<' ? 3 : 4).trim();
    if (heredocID.charAt(0) == '"') {
      heredocID = heredocID.substring(1, heredocID.length() - 1);
    }
    heredocIDs.push(heredocID);
    lexer.sManager.toState(16);
  }

  /**
   * Pushes a label without changing the lexer state; it becomes the label that getHeredocID
   * reports.
   */
  public void setCurrentTagName(String id) {
    heredocIDs.push(id);
  }

  @Override
  public String getHeredocID() {
    return heredocIDs.peek();
  }

  public int eat() {
    int pos = 0;
    while (canReadAt(pos)) {
      boolean b = checkForEndDelimiter(pos);
      if (b) break;
      if (checkForExprSubstitution(pos)) {
        return (pos > 0) ? pos : EXPR_SUBST_SEEN;
      }
      else if (checkForVariable(pos)) {
        return (pos > 0) ? pos : VARIABLE_SEEN;
      }
      else if (checkForNewLine(pos)) {
        // Text is split only at a line break lying more than 2000 characters in.
        if (pos > 2000) {
          return pos;
        }
      }
      pos++;
    }
    // Here 0 means the closing label, or the end of input, is at the start.
    return (pos > 0) ? pos : END_SEEN;
  }

  public void reset() {
    super.reset();
  }
}
