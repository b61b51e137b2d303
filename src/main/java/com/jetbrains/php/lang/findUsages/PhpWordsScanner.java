/*
 * Splits PHP source text into word occurrences for the words index, running a PhpLexer over the
 * text and passing each word to the caller's processor. Identifiers, variables and keywords are
 * reported whole as code words, with variables stripped of their leading '$'. Comments, string
 * literals, inline HTML and other non-whitespace tokens are split by stripWords into runs of word
 * characters, each tagged with the matching kind. A processor returning false stops scanning.
 * Other failures are rethrown as an Error that carries the token position and the whole file text,
 * with a marker inserted at the failing offset.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.lang.cacheBuilder.VersionedWordsScanner;
import com.intellij.lang.cacheBuilder.WordOccurrence;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Processor;
import com.jetbrains.php.lang.lexer.PhpLexer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;

import org.jetbrains.annotations.NotNull;

import static com.intellij.lang.cacheBuilder.WordOccurrence.Kind.CODE;

public class PhpWordsScanner extends VersionedWordsScanner {
  /**
   * Token types in this set are reported whole as CODE words instead of being split.
   */
  private static final TokenSet tsCODE = TokenSet.orSet(TokenSet.create(PhpTokenTypes.IDENTIFIER, PhpTokenTypes.VARIABLE), PhpTokenTypes.tsKEYWORDS);

  public PhpWordsScanner() {
  }

  public void processWords(@NotNull CharSequence fileText, @NotNull Processor<? super WordOccurrence> processor) {
    final Lexer lexer = new PhpLexer(false); 

    // The current token's details are declared outside the try so the catch block can report where
    // scanning failed; -1 and null mean the failure came before the first token.
    int tokenStart = -1;
    int tokenEnd = -1;
    IElementType tokenType = null;
    String tokenText = null;
    try {
      lexer.start(fileText);
      WordOccurrence occurrence = null;

      while (lexer.getTokenType() != null) {
        tokenType = lexer.getTokenType();
        tokenStart = lexer.getTokenStart();
        tokenEnd = lexer.getTokenEnd();
        tokenText = lexer.getTokenText();
        // Rejects a token range that is empty or runs past the text; the resulting exception is
        // wrapped by the catch below.
        if (tokenEnd > fileText.length() || tokenStart >= tokenEnd) {
          throw new RuntimeException(
            "Wrong token range (" + tokenStart + "," + tokenEnd + ") , token " + lexer.getTokenType() + ":'" + tokenText);
        }
        if (tsCODE.contains(tokenType)) {
          // For example, '$name' spanning 10..15 becomes 'name' at 11..15. A '$' that is the last
          // character of the text is left as is, because the length must exceed start + 1.
          if (tokenType == PhpTokenTypes.VARIABLE && fileText.length() > tokenStart + 1 && fileText.charAt(tokenStart) == '$') {
            tokenStart++; // exclude $ from variable searching
          }
          // The first code word allocates the occurrence and later ones reinitialize the same
          // object, so a processor must not keep a reference to it.
          if (occurrence == null) {
            occurrence = new WordOccurrence(fileText, tokenStart, tokenEnd, CODE);
          }
          else {
            occurrence.init(fileText, tokenStart, tokenEnd, CODE);
          }
          if (!processor.process(occurrence)) return;
        }
        else if (PhpElementTypes.tsCOMMENTS.contains(tokenType)) { // comments found
          // Passing occurrence lets stripWords reuse it, but occurrences that stripWords creates
          // itself are not handed back, since the parameter is a local copy.
          if (!stripWords(processor, fileText, tokenStart, tokenEnd, WordOccurrence.Kind.COMMENTS, occurrence)) return;
        }
        else if (PhpTokenTypes.tsSTRINGS.contains(tokenType)) {
          // string literals found
          if (!stripWords(processor, fileText, tokenStart, tokenEnd, WordOccurrence.Kind.LITERALS, occurrence)) return;
        }
        else {
          // Inline HTML is indexed as foreign-language words, whitespace is skipped, and any other
          // token is split as code.
          if (PhpTokenTypes.HTML == tokenType) {
            if (!stripWords(processor, fileText, tokenStart, tokenEnd, WordOccurrence.Kind.FOREIGN_LANGUAGE, occurrence)) {
              return;
            }
          }
          else if (tokenType != PhpTokenTypes.WHITE_SPACE && !stripWords(processor, fileText, tokenStart, tokenEnd, CODE, occurrence)) {
            return;
          }
        }

        lexer.advance();
      }
    }
    catch (ProcessCanceledException e) {
      // Cancellation passes through unwrapped; only other exceptions become an Error.
      throw e;
    }
    catch (Exception e) {
      // Clamped so that inserting the marker stays within the text when tokenEnd has overrun it.
      int length = Math.min(tokenEnd, fileText.length());
      final Error error =
        new Error(e.getMessage() + " ..occurred" + " @("+tokenStart+","+tokenEnd+") "+tokenType + ":'" + tokenText
                  + "' while scanning file " + (fileText.length()) + ":<<<"
                  + fileText.subSequence(0, length) + "[[[PHP_LEXER_TO_POSITION_HERE]]]" + fileText.subSequence(length, fileText.length()) +">>>");
      // Copies the original stack trace so the Error points at the lexer or processor code that
      // failed.
      error.setStackTrace(e.getStackTrace());
      throw error;
    }
  }

  /**
   * Reports each maximal run of word characters between start and end: ASCII letters and digits,
   * or Java identifier characters other than '$'. A run may begin with a digit, since digits pass
   * the first test, so 'see foo_bar2!' yields 'see' and 'foo_bar2'. Returns false as soon as the
   * processor does.
   */
  private static boolean stripWords(final Processor<? super WordOccurrence> processor,
                                    final CharSequence tokenText,
                                    final int start,
                                    final int end,
                                    final WordOccurrence.Kind kind, WordOccurrence occurrence) {
    int index = start;

    // The loop relies on start not exceeding end; callers pass ranges that already passed the
    // start < end check.
    while (index != end) {
      char c = tokenText.charAt(index);

      if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || (Character.isJavaIdentifierStart(c) && c != '$')) {
        final int wordStart = index;

        // The pre-increment moves past the first character, and the loop stops at the first
        // non-word character or at end, which becomes the word's exclusive end.
        while (++index != end) {
          c = tokenText.charAt(index);
          if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || (Character.isJavaIdentifierPart(c) && c != '$')) {
            continue;
          }
          break;
        }

        if (occurrence == null) {
          occurrence = new WordOccurrence(tokenText, wordStart, index, kind);
        }
        else {
          occurrence.init(tokenText, wordStart, index, kind);
        }

        if (!processor.process(occurrence)) return false;
      }
      else {
        index++;
      }
    }
    return true;
  }
}
