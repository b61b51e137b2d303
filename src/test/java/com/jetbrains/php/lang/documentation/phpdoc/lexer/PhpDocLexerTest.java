package com.jetbrains.php.lang.documentation.phpdoc.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhpDocLexerTest {
  /**
   * Returns "TYPE:text" for every token except DOC_WHITESPACE, after checking that the tokens
   * cover the text exactly.
   */
  private static List<String> tokens(String text) {
    Lexer lexer = new FlexAdapter(new _PhpDocLexer());
    List<String> result = new ArrayList<>();
    lexer.start(text);
    int end = 0;
    while (lexer.getTokenType() != null) {
      // Each token must start where the previous one ended.
      assertEquals(end, lexer.getTokenStart(), "tokens must cover the text without gaps");
      if (lexer.getTokenType() != PhpDocTokenTypes.DOC_WHITESPACE) result.add(lexer.getTokenType() + ":" + lexer.getTokenText());
      end = lexer.getTokenEnd();
      lexer.advance();
    }
    assertEquals(text.length(), end, "tokens must cover the whole text");
    return result;
  }

  private static String t(IElementType type, String text) {
    return type + ":" + text;
  }

  @Test
  void docLexerSplitsTagsTypesAndDescription() {
    // The inline {@see A::b()} is lexed like a tag, between brace tokens. Each continuation line
    // yields its own DOC_LEADING_ASTERISK.
    List<String> all = tokens("/**\n * Hi {@see A::b()}\n * @param ?\\A\\B|int[] $x the x\n */");
    assertEquals(List.of(
      t(PhpDocTokenTypes.DOC_COMMENT_START, "/**"), t(PhpDocTokenTypes.DOC_LEADING_ASTERISK, "*"), t(PhpDocTokenTypes.DOC_TEXT, "Hi"),
      t(PhpDocTokenTypes.DOC_LBRACE, "{"), t(PhpDocTokenTypes.DOC_TAG_NAME, "@see"), t(PhpDocTokenTypes.DOC_IDENTIFIER, "A"),
      t(PhpDocTokenTypes.DOC_STATIC, "::"), t(PhpDocTokenTypes.DOC_IDENTIFIER, "b"), t(PhpDocTokenTypes.DOC_LPAREN, "("),
      t(PhpDocTokenTypes.DOC_RPAREN, ")"), t(PhpDocTokenTypes.DOC_RBRACE, "}"), t(PhpDocTokenTypes.DOC_LEADING_ASTERISK, "*"),
      t(PhpDocTokenTypes.DOC_TAG_NAME, "@param"), t(PhpDocTokenTypes.DOC_QUESTION_MARK, "?"), t(PhpDocTokenTypes.DOC_NAMESPACE, "\\"),
      t(PhpDocTokenTypes.DOC_IDENTIFIER, "A"), t(PhpDocTokenTypes.DOC_NAMESPACE, "\\"), t(PhpDocTokenTypes.DOC_IDENTIFIER, "B"),
      t(PhpDocTokenTypes.DOC_PIPE, "|"), t(PhpDocTokenTypes.DOC_IDENTIFIER, "int"), t(PhpDocTokenTypes.DOC_LBRACKET, "["),
      t(PhpDocTokenTypes.DOC_RBRACKET, "]"), t(PhpDocTokenTypes.DOC_VARIABLE, "$x"), t(PhpDocTokenTypes.DOC_TEXT, "the"),
      t(PhpDocTokenTypes.DOC_TEXT, "x"), t(PhpDocTokenTypes.DOC_COMMENT_END, "*/")
    ), all);
  }

  @Test
  void variadicParameterAndStrings() {
    // ... before $a is plain text. After $b inside @method parentheses it is DOC_UNLIMITED. A URL
    // after @see is one DOC_URL token.
    assertEquals(List.of(
      t(PhpDocTokenTypes.DOC_COMMENT_START, "/**"), t(PhpDocTokenTypes.DOC_TAG_NAME, "@param"), t(PhpDocTokenTypes.DOC_IDENTIFIER, "int"),
      t(PhpDocTokenTypes.DOC_TEXT, "..."), t(PhpDocTokenTypes.DOC_VARIABLE, "$a"), t(PhpDocTokenTypes.DOC_TAG_NAME, "@see"),
      t(PhpDocTokenTypes.DOC_URL, "https://x.org/p"), t(PhpDocTokenTypes.DOC_TAG_NAME, "@method"), t(PhpDocTokenTypes.DOC_IDENTIFIER, "m"),
      t(PhpDocTokenTypes.DOC_LPAREN, "("), t(PhpDocTokenTypes.DOC_VARIABLE, "$b"), t(PhpDocTokenTypes.DOC_UNLIMITED, "..."),
      t(PhpDocTokenTypes.DOC_COMMA, ","), t(PhpDocTokenTypes.DOC_STRING, "'s'"), t(PhpDocTokenTypes.DOC_RPAREN, ")"),
      t(PhpDocTokenTypes.DOC_COMMENT_END, "*/")
    ), tokens("/** @param int ...$a\n@see https://x.org/p\n@method m($b..., 's') */"));
  }

  @Test
  void unterminatedCommentAndStrayText() {
    assertEquals(List.of(t(PhpDocTokenTypes.DOC_TEXT, "x"), t(PhpDocTokenTypes.DOC_COMMENT_START, "/**"),
                         t(PhpDocTokenTypes.DOC_TEXT, "never"), t(PhpDocTokenTypes.DOC_TEXT, "*"), t(PhpDocTokenTypes.DOC_TEXT, "closed")),
                 tokens("x/** never * closed"));
    // The surrogate pair stays in one token of two chars.
    assertEquals(List.of(t(PhpDocTokenTypes.DOC_COMMENT_START, "/**"), t(PhpDocTokenTypes.DOC_TEXT, "\uD83D\uDE00"),
                         t(PhpDocTokenTypes.DOC_COMMENT_END, "*/")),
                 tokens("/**\n\uD83D\uDE00*/"));
  }
}
