package com.jetbrains.php.lang.lexer;

import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhpStringLiteralLexerTest {
  /**
   * Lexes text as the body of one literal of the given type and mode and lists every token as
   * "type:text" until the lexer has no token left.
   */
  private static List<String> literal(IElementType type, int mode, String text) {
    PhpStringLiteralLexer lexer = new PhpStringLiteralLexer(type, mode);
    lexer.start(text);
    List<String> result = new ArrayList<>();
    while (lexer.getTokenType() != null) {
      result.add(lexer.getTokenType() + ":" + lexer.getTokenText());
      lexer.advance();
    }
    return result;
  }

  @Test
  void singleQuotedEscapes() {
    IElementType s = PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE;
    // In single quotes only \' and \\ are escapes, so "\n" stays plain literal text of the
    // string's own type.
    assertEquals(List.of(s + ":a", StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN + ":\\'", s + ":\\n",
                         StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN + ":\\\\"),
                 literal(s, PhpStringLiteralLexer.SINGLE_QUOTED, "a\\'\\n\\\\"));
  }

  @Test
  void doubleQuotedEscapes() {
    IElementType s = PhpTokenTypes.STRING_LITERAL;
    IElementType valid = StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
    assertEquals(List.of(valid + ":\\101", valid + ":\\x4F", s + ":\\xg", valid + ":\\u{1F600}",
                         StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN + ":\\u{zz}", s + ":\\q", valid + ":\\$"),
                 literal(s, PhpStringLiteralLexer.DOUBLE_QUOTED, "\\101\\x4F\\xg\\u{1F600}\\u{zz}\\q\\$"));
  }

  @Test
  void unterminatedUnicodeEscapeAndTrailingBackslash() {
    IElementType s = PhpTokenTypes.STRING_LITERAL;
    assertEquals(List.of(StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN + ":\\u{", s + ":x\\"),
                 literal(s, PhpStringLiteralLexer.DOUBLE_QUOTED, "\\u{x\\"));
  }
}
