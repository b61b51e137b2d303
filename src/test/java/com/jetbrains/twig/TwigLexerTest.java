package com.jetbrains.twig;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TwigLexerTest {
  private static List<String> tokens(Lexer lexer, String text) {
    List<String> result = new ArrayList<>();
    lexer.start(text);
    int end = 0;
    while (lexer.getTokenType() != null) {
      assertEquals(end, lexer.getTokenStart(), "tokens must cover the text without gaps");
      if (lexer.getTokenType() != TwigTokenTypes.WHITE_SPACE) result.add(lexer.getTokenType() + ":" + lexer.getTokenText());
      end = lexer.getTokenEnd();
      lexer.advance();
    }
    assertEquals(text.length(), end, "tokens must cover the whole text");
    return result;
  }

  private static List<String> tokens(String text) {
    return tokens(new TwigLexer(null), text);
  }

  @Test
  void tagsFiltersAndStrings() {
    assertEquals(List.of("TWIG_TEMPLATE_HTML_TEXT:<p>", "STATEMENT_BLOCK_START:{%", "TAG_NAME:for", "IDENTIFIER:u", "IN:in",
                         "IDENTIFIER:users", "STATEMENT_BLOCK_END:%}", "PRINT_BLOCK_START:{{", "IDENTIFIER:u", "DOT:.",
                         "IDENTIFIER:is", "FILTER:|", "IDENTIFIER:upper", "CONCAT:~", "SINGLE_QUOTE:'", "STRING_TEXT:a\\'b",
                         "SINGLE_QUOTE:'", "PRINT_BLOCK_END:}}", "COMMENT_START:{#", "COMMENT_TEXT:c", "COMMENT_END:#}"),
                 tokens("<p>{% for u in users %}{{ u.is|upper ~ 'a\\'b' }}{# c #}"));
  }

  @Test
  void operatorsKeywordsAndNumbers() {
    assertEquals(List.of("STATEMENT_BLOCK_START:{%-", "TAG_NAME:if", "IDENTIFIER:a", "NOT_IN:not  in", "LBRACE_SQ:[", "NUMBER:1.5",
                         "COMMA:,", "NUMBER:2", "RANGE:..", "NUMBER:3", "RBRACE_SQ:]", "AND:and", "IDENTIFIER:b", "IS:is", "NOT:not",
                         "NONE:null", "OR:or", "BOOLEAN:TRUE", "STATEMENT_BLOCK_END:-%}"),
                 tokens("{%- if a not  in [1.5, 2..3] and b is not null or TRUE -%}"));
  }

  @Test
  void hashBracesDoNotEndPrintBlock() {
    assertEquals(List.of("PRINT_BLOCK_START:{{", "LBRACE_CURL:{", "IDENTIFIER:a", "COLON::", "NUMBER:1", "RBRACE_CURL:}",
                         "PRINT_BLOCK_END:}}"),
                 tokens("{{ {a: 1}}}"));
  }

  @Test
  void verbatimContentIsOneToken() {
    assertEquals(List.of("STATEMENT_BLOCK_START:{%", "TAG_NAME:verbatim", "STATEMENT_BLOCK_END:%}", "VERBATIM_CONTENT:{{ raw }}",
                         "STATEMENT_BLOCK_START:{%", "TAG_NAME:endverbatim", "STATEMENT_BLOCK_END:%}"),
                 tokens("{% verbatim %}{{ raw }}{% endverbatim %}"));
  }

  @Test
  void unclosedStringStopsAtEndDelimiterAndBadCharacters() {
    assertEquals(List.of("PRINT_BLOCK_START:{{", "DOUBLE_QUOTE:\"", "STRING_TEXT:abc ", "PRINT_BLOCK_END:}}", "TWIG_TEMPLATE_HTML_TEXT:x"),
                 tokens("{{ \"abc }}x"));
    assertEquals(List.of("PRINT_BLOCK_START:{{", "BAD_CHARACTER:@", "PRINT_BLOCK_END:}}"), tokens("{{ @ }}"));
  }

  @Test
  void configuredDelimiters() {
    TwigConfiguration.TwigLexerProperties properties = new TwigConfiguration.TwigLexerProperties("<%", "%>", "<#", "#>", "<<", ">>");
    assertEquals(List.of("STATEMENT_BLOCK_START:<%", "TAG_NAME:set", "IDENTIFIER:x", "EQ:=", "NUMBER:1", "STATEMENT_BLOCK_END:%>",
                         "TWIG_TEMPLATE_HTML_TEXT:{{ x }}", "PRINT_BLOCK_START:<<", "IDENTIFIER:x", "PRINT_BLOCK_END:>>"),
                 tokens(new FlexAdapter(new _TwigLexer(properties)), "<% set x = 1 %>{{ x }}<< x >>"));
  }
}
