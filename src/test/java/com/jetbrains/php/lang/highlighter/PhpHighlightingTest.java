package com.jetbrains.php.lang.highlighter;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhpHighlightingTest {
  /** "text=KEY" for each token, with the PHP_SCRIPTING background left out; whitespace is skipped. */
  private static List<String> highlight(String text) {
    PhpFileSyntaxHighlighter highlighter = new PhpFileSyntaxHighlighter();
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start(text);
    List<String> result = new ArrayList<>();
    while (lexer.getTokenType() != null) {
      String tokenText = lexer.getTokenText();
      if (!tokenText.isBlank()) {
        String keys = Arrays.stream(highlighter.getTokenHighlights(lexer.getTokenType()))
          .filter(key -> key != PhpHighlightingData.PHP_SCRIPTING)
          .map(TextAttributesKey::getExternalName)
          .collect(Collectors.joining(","));
        result.add(tokenText + "=" + keys);
      }
      lexer.advance();
    }
    return result;
  }

  @Test
  void highlightsPhpTokensWithTheirKeys() {
    assertEquals(List.of("<p>=", "<?php=PHP_TAG", "function=PHP_KEYWORD", "f=PHP_IDENTIFIER", "(=PHP_PARENTHESES",
                         "$a=PHP_VAR", ")=PHP_PARENTHESES", "{=PHP_BRACES", "return=PHP_KEYWORD", "\"=PHP_STRING", "x=PHP_STRING",
                         "\\t=PHP_ESCAPE_SEQUENCE", "$a=PHP_VAR", "\"=PHP_STRING", ".=PHP_CONCATENATION", "0x1=PHP_NUMBER",
                         ";=PHP_SEMICOLON", "}=PHP_BRACES", "// c=PHP_COMMENT", "?>=PHP_TAG"),
                 highlight("<p><?php function f($a) { return \"x\\t$a\" . 0x1; } // c?>"));
  }

  /** Plain comment text (here the asterisk) is joined for the HTML layer, whose text is doc comment text. */
  @Test
  void docCommentIsHighlightedByTheDocLayer() {
    List<String> tokens = highlight("<?php\n/**\n * @param Foo $x\n */\n");
    assertEquals(List.of("<?php=PHP_TAG", "/**=PHP_DOC_COMMENT", "*=PHP_DOC_COMMENT", "@param=PHP_DOC_TAG",
                         "Foo=PHP_DOC_IDENTIFIER", "$x=PHP_DOC_VAR", "*/=PHP_DOC_COMMENT"), tokens);
  }

  /** A variable followed by a description stays the tag's variable. */
  @Test
  void docVariableBeforeADescription() {
    assertEquals(List.of("<?php=PHP_TAG", "/**=PHP_DOC_COMMENT", "@param=PHP_DOC_TAG", "int=PHP_DOC_IDENTIFIER", "$x=PHP_DOC_VAR",
                         "the=PHP_DOC_COMMENT", "x=PHP_DOC_COMMENT", "*/=PHP_DOC_COMMENT"), highlight("<?php\n/** @param int $x the x */\n"));
  }

  /** After the type of @return or @throws, or the reference of @see, the rest of the line is the tag's description. */
  @Test
  void wordsAfterATagsTypeAreItsDescription() {
    List<String> tokens = highlight("<?php\n/**\n * @return int the count\n * @throws \\E when\n * @see f() same\n */\n");
    assertEquals(List.of("<?php=PHP_TAG", "/**=PHP_DOC_COMMENT", "*=PHP_DOC_COMMENT", "@return=PHP_DOC_TAG", "int=PHP_DOC_IDENTIFIER",
                         "the=PHP_DOC_COMMENT", "count=PHP_DOC_COMMENT", "*=PHP_DOC_COMMENT", "@throws=PHP_DOC_TAG", "\\=", "E=PHP_DOC_IDENTIFIER",
                         "when=PHP_DOC_COMMENT", "*=PHP_DOC_COMMENT", "@see=PHP_DOC_TAG", "f=PHP_DOC_IDENTIFIER", "(=", ")=",
                         "same=PHP_DOC_COMMENT", "*/=PHP_DOC_COMMENT"), tokens);
  }

  @Test
  void heredocAndBadCharacter() {
    assertEquals(List.of("<?php=PHP_TAG", "<<<A\n=PHP_HEREDOC_ID", "t =PHP_HEREDOC_CONTENT", "$v=PHP_VAR", "\nA=PHP_HEREDOC_ID",
                         ";=PHP_SEMICOLON", "\u0001=PHP_BAD_CHARACTER"),
                 highlight("<?php <<<A\nt $v\nA; \u0001"));
  }
}
