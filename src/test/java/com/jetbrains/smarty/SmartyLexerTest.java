package com.jetbrains.smarty;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.Pair;
import com.jetbrains.smarty.lang.SmartyTokenTypes;
import com.jetbrains.smarty.lang.lexer.SmartyLexer;
import com.jetbrains.smarty.lang.lexer._SmartyLexer;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SmartyLexerTest {
  /**
   * Collects the tokens other than whitespace. Each token must start where the previous one ended
   * and the last must end at the text length, so a gap or a lost tail fails the test.
   */
  private static List<String> tokens(Lexer lexer, String text) {
    List<String> result = new ArrayList<>();
    lexer.start(text);
    int end = 0;
    while (lexer.getTokenType() != null) {
      assertEquals(end, lexer.getTokenStart(), "tokens must cover the text without gaps");
      if (lexer.getTokenType() != SmartyTokenTypes.WHITE_SPACE) result.add(lexer.getTokenType() + ":" + lexer.getTokenText());
      end = lexer.getTokenEnd();
      lexer.advance();
    }
    assertEquals(text.length(), end, "tokens must cover the whole text");
    return result;
  }

  private static List<String> tokens(String text) {
    // A null project gives the default delimiters.
    return tokens(SmartyLexer.createLexer(null), text);
  }

  @Test
  void tagsVariablesAndModifiers() {
    assertEquals(List.of("SMARTY_TEMPLATE_HTML_TEXT:<b>", "START_TAG_START:{", "DOLLAR:$", "IDENTIFIER:user", "DOT:.", "IDENTIFIER:name",
                         "PIPE:|", "IDENTIFIER:escape", "COLON::", "DOUBLE_QUOTE:\"", "STRING_LITERAL:html", "DOUBLE_QUOTE:\"",
                         "TAG_END:}", "END_TAG_START:{/", "PREDEFINED_FUNCTION:if", "TAG_END:}", "COMMENT:{* c *}"),
                 tokens("<b>{$user.name|escape:\"html\"}{/if}{* c *}"));
  }

  @Test
  void wordOperatorsAndForKeywords() {
    // neq and and are word operators, but eq right after $ is a variable name. to and step get
    // their own token types inside for.
    assertEquals(List.of("START_TAG_START:{", "PREDEFINED_FUNCTION:if", "DOLLAR:$", "IDENTIFIER:a", "KEYWORD:neq", "NUMBER:1.5",
                         "KEYWORD:and", "NOT:!", "DOLLAR:$", "IDENTIFIER:eq", "TAG_END:}",
                         "START_TAG_START:{", "PREDEFINED_FUNCTION:for", "DOLLAR:$", "IDENTIFIER:i", "EQ:=", "NUMBER:1",
                         "TO_KEYWORD:to", "NUMBER:9", "STEP_KEYWORD:step", "NUMBER:2", "TAG_END:}"),
                 tokens("{if $a neq 1.5 and !$eq}{for $i=1 to 9 step 2}"));
  }

  @Test
  void literalBlockAndSmarty3Whitespace() {
    // Inside a literal block the text is not split into tags.
    assertEquals(List.of("START_TAG_START:{", "PREDEFINED_FUNCTION:literal", "TAG_END:}", "SMARTY_TEMPLATE_HTML_TEXT:{$x}",
                         "END_TAG_START:{/", "PREDEFINED_FUNCTION:literal", "TAG_END:}"),
                 tokens("{literal}{$x}{/literal}"));
    // With these settings, a brace followed by whitespace stays text, while {$c} is still a tag.
    assertEquals(List.of("SMARTY_TEMPLATE_HTML_TEXT:a { b: 1 } ", "START_TAG_START:{", "DOLLAR:$", "IDENTIFIER:c", "TAG_END:}"),
                 tokens(SmartyLexer.createLexerForTests(SmartyLexer.DEFAULT_DELIMITERS, false), "a { b: 1 } {$c}"));
  }

  @Test
  void customDelimitersAndUnclosedString() {
    // With custom delimiters the default-style "{$a}" is plain text.
    assertEquals(List.of("SMARTY_TEMPLATE_HTML_TEXT:{$a} ", "START_TAG_START:<!--{", "DOLLAR:$", "IDENTIFIER:a", "TAG_END:}-->"),
                 tokens(SmartyLexer.createLexerForTests(Pair.create("<!--{", "}-->"), true), "{$a} <!--{$a}-->"));
    // An unclosed string ends at the tag end, so the text after it is not swallowed.
    assertEquals(List.of("START_TAG_START:{", "SINGLE_QUOTE:'", "STRING_LITERAL:abc", "TAG_END:}", "SMARTY_TEMPLATE_HTML_TEXT:x"),
                 tokens("{'abc}x"));
  }

  @Test
  void configFileLines() {
    // The config-file lexer runs directly. Trailing spaces after a value are dropped, and quotes
    // stay part of a quoted value.
    assertEquals(List.of("COMMENT:# site", "LBRACKET:[", "IDENTIFIER:main", "RBRACKET:]", "IDENTIFIER:title", "EQ:=",
                         "STRING_LITERAL:My site", "IDENTIFIER:quoted", "EQ:=", "STRING_LITERAL:\"a b\""),
                 tokens(new FlexAdapter(new _SmartyLexer()), "# site\n[main]\ntitle = My site  \nquoted=\"a b\"\n"));
  }
}
