/*
 * Splits the body of a double-quoted string into tokens for the PHP lexer. eat scans forward from
 * the token start and stops at an unescaped closing quote, the end of input, an expression
 * substitution, a variable or a line break. tryStringBody turns that stop into a token type and
 * moves the lexer's marked end. On a closing quote or the end of input it also returns to the
 * previous lexer state.
 */
package com.jetbrains.php.lang.lexer.managers;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.lexer._PhpLexer;

public class DqStringManager extends ReadingManager {
  public DqStringManager(_PhpLexer lexer) {
    super(lexer);
  }

  public IElementType tryStringBody(_PhpLexer lexer, char quote, IElementType bodyType, IElementType endType) {
    // A result of 0 means the closing quote or the end of input sits at the very start; a positive
    // result is the body length before the next stop.
    int eatResult = eat(quote);
    if (eatResult == END_SEEN) {
      lexer.sManager.toPreviousState();
      return endType;
    }
    if (eatResult == SIMPLE_ESCAPE_SEEN) {
      lexer.zzMarkedPos++;
      return PhpTokenTypes.ESCAPE_SEQUENCE;
    }
    if (eatResult == NEW_LINE_SEEN) {
      return PhpTokenTypes.STRING_NEW_LINE;
    }
    // An expression substitution or variable at the very start yields a negative code that has no
    // token here, so it is reported as a runtime exception carrying the buffer and position.
    if (eatResult < 0) throw new RuntimeException(lexer.zzBuffer + "@@@" + lexer.zzCurrentPos);
    // The mark moves by one less than the body length, so a result of 5 adds 4.
    lexer.zzMarkedPos += eatResult - 1;
    return bodyType;
  }

  private int eat(final char quote) {
    int pos = 0;
    int surrogates = 0;
    int charRead = 0;
    while (true) {
      char c = safeReadAt(pos);
      charRead++;
      if (c == quote) {
        int slashCount = 0;
        int slashPos = pos;
        while (safeReadAt(--slashPos) == '\\') {
          ++slashCount;
        }
        // An odd number of backslashes escapes the quote, so scanning goes on; with zero or two
        // the quote ends the body.
        if (slashCount % 2 != 1) return pos - surrogates;
      }
      else if (c == END) {
        // High surrogates counted on the way are subtracted from the returned length here and at
        // each later stop.
        return (pos > 0) ? pos - surrogates : END_SEEN;
      }
      else {
        if (Character.isHighSurrogate(c)) ++surrogates;
        else if (checkForExprSubstitution(pos)) {
          return (pos > 0) ? pos - surrogates : EXPR_SUBST_SEEN;
        }
        else if (checkForVariable(pos)) {
          return (pos > 0) ? pos - surrogates : VARIABLE_SEEN;
        }
        else if (checkForNewLine(pos)) {
          if (pos == 0) {
            return NEW_LINE_SEEN;
          }
          // Split long strings into chunks at a line break
          if (charRead > 200 && (pos - surrogates > 0)) return pos - surrogates;
        }
      }
      ++pos;
    }
  }

  public void reset() {
    super.reset();
  }
}
