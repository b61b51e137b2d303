package com.jetbrains.php.lang.lexer;

import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhpLexerTest {
  private static List<String> tokens(Lexer lexer, String text) {
    List<String> result = new ArrayList<>();
    lexer.start(text);
    int end = 0;
    while (lexer.getTokenType() != null) {
      assertEquals(end, lexer.getTokenStart(), "tokens must cover the text without gaps");
      result.add(lexer.getTokenType() + ":" + lexer.getTokenText());
      end = lexer.getTokenEnd();
      lexer.advance();
    }
    assertEquals(text.length(), end, "tokens must cover the whole text");
    return result;
  }

  private static List<String> php(String text) {
    List<String> all = tokens(new PhpLexer(false), text);
    all.removeIf(s -> s.startsWith(PhpTokenTypes.WHITE_SPACE + ":"));
    return all;
  }

  private static String t(IElementType type, String text) {
    return type + ":" + text;
  }

  @Test
  void lexesCodeWithHeredocAndInterpolation() {
    String text = "<?php\n$s = \"a $b {$c->d}\";\n$h = <<<EOT\nx $y\nEOT;\n";
    assertEquals(List.of(
      t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"),
      t(PhpTokenTypes.VARIABLE, "$s"), t(PhpTokenTypes.opASGN, "="),
      t(PhpTokenTypes.chLDOUBLE_QUOTE, "\""), t(PhpTokenTypes.STRING_LITERAL, "a "), t(PhpTokenTypes.VARIABLE, "$b"),
      t(PhpTokenTypes.STRING_LITERAL, " "), t(PhpTokenTypes.chLBRACE, "{"), t(PhpTokenTypes.VARIABLE, "$c"),
      t(PhpTokenTypes.ARROW, "->"), t(PhpTokenTypes.IDENTIFIER, "d"), t(PhpTokenTypes.chRBRACE, "}"),
      t(PhpTokenTypes.chRDOUBLE_QUOTE, "\""), t(PhpTokenTypes.opSEMICOLON, ";"),
      t(PhpTokenTypes.VARIABLE, "$h"), t(PhpTokenTypes.opASGN, "="),
      t(PhpTokenTypes.HEREDOC_START, "<<<EOT\n"), t(PhpTokenTypes.HEREDOC_CONTENTS, "x "), t(PhpTokenTypes.VARIABLE, "$y"),
      t(PhpTokenTypes.HEREDOC_END, "\nEOT"), t(PhpTokenTypes.opSEMICOLON, ";")
    ), php(text));
  }

  @Test
  void simpleInterpolationForms() {
    assertEquals(List.of(
      t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"),
      t(PhpTokenTypes.chLDOUBLE_QUOTE, "\""), t(PhpTokenTypes.DOLLAR_LBRACE, "${"), t(PhpTokenTypes.VARIABLE_NAME, "n"),
      t(PhpTokenTypes.chRBRACE, "}"), t(PhpTokenTypes.VARIABLE, "$a"), t(PhpTokenTypes.chLBRACKET, "["),
      t(PhpTokenTypes.DECIMAL_INTEGER, "0"), t(PhpTokenTypes.chRBRACKET, "]"), t(PhpTokenTypes.VARIABLE, "$o"),
      t(PhpTokenTypes.ARROW, "->"), t(PhpTokenTypes.IDENTIFIER, "p"), t(PhpTokenTypes.STRING_LITERAL, " \\$x"),
      t(PhpTokenTypes.chRDOUBLE_QUOTE, "\"")
    ), php("<?php \"${n}$a[0]$o->p \\$x\""));
  }

  @Test
  void nowdocHasNoInterpolation() {
    assertEquals(List.of(
      t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"),
      t(PhpTokenTypes.HEREDOC_START, "<<<'N'\n"), t(PhpTokenTypes.HEREDOC_CONTENTS, "$x {$y}"),
      t(PhpTokenTypes.HEREDOC_END, "\n  N"), t(PhpTokenTypes.opSEMICOLON, ";")
    ), php("<?php <<<'N'\n$x {$y}\n  N;"));
  }

  @Test
  void emptyHeredocEndsOnItsLabel() {
    assertEquals(List.of(
      t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"),
      t(PhpTokenTypes.HEREDOC_START, "<<<\"A\"\n"), t(PhpTokenTypes.HEREDOC_END, "A"), t(PhpTokenTypes.opSEMICOLON, ";")
    ), php("<?php <<<\"A\"\nA;"));
  }

  @Test
  void flexibleHeredocEndsOnIndentedLabel() {
    assertEquals(List.of(
      t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"),
      t(PhpTokenTypes.HEREDOC_START, "<<<EOT\n"), t(PhpTokenTypes.HEREDOC_END, "  EOT"), t(PhpTokenTypes.opSEMICOLON, ";"),
      t(PhpTokenTypes.HEREDOC_START, "<<<EOT\n"), t(PhpTokenTypes.HEREDOC_CONTENTS, "  EOTX"), t(PhpTokenTypes.HEREDOC_END, "\n\tEOT")
    ), php("<?php <<<EOT\n  EOT; <<<EOT\n  EOTX\n\tEOT"));
  }

  @Test
  void charactersOutsideTheBmpInStringBodies() {
    assertEquals(List.of(
      t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"),
      t(PhpTokenTypes.HEREDOC_START, "<<<A\n"), t(PhpTokenTypes.VARIABLE, "$a"), t(PhpTokenTypes.HEREDOC_CONTENTS, "\uD83D\uDE00b"),
      t(PhpTokenTypes.HEREDOC_END, "\nA"), t(PhpTokenTypes.chLDOUBLE_QUOTE, "\""), t(PhpTokenTypes.STRING_LITERAL, "\uD83D\uDE00"),
      t(PhpTokenTypes.chRDOUBLE_QUOTE, "\"")
    ), php("<?php <<<A\n$a\uD83D\uDE00b\nA \"\uD83D\uDE00\""));
  }

  @Test
  void inlineHtmlAndTags() {
    assertEquals(List.of(
      t(PhpTokenTypes.HTML, "<p>a < b <?xml "), t(PhpTokenTypes.PHP_OPENING_TAG, "<?PHP"), t(PhpTokenTypes.kwECHO, "echo"),
      t(PhpTokenTypes.DECIMAL_INTEGER, "1"), t(PhpTokenTypes.PHP_CLOSING_TAG, "?>\n"), t(PhpTokenTypes.HTML, "</p>"),
      t(PhpTokenTypes.PHP_ECHO_OPENING_TAG, "<?="), t(PhpTokenTypes.VARIABLE, "$x"), t(PhpTokenTypes.PHP_CLOSING_TAG, "?>")
    ), tokens(new PhpLexer(false, 0, false, true), "<p>a < b <?xml <?PHP echo 1 ?>\n</p><?=$x?>")
         .stream().filter(s -> !s.startsWith(PhpTokenTypes.WHITE_SPACE + ":")).toList());
  }

  @Test
  void highlightingModeLeavesNewlineAfterClosingTagToHtml() {
    List<String> all = tokens(new PhpLexer(true), "<?php ?>\nx");
    assertEquals(List.of(t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), t(PhpTokenTypes.WHITE_SPACE, " "),
                         t(PhpTokenTypes.PHP_CLOSING_TAG, "?>"), t(PhpTokenTypes.HTML, "\nx")), all);
  }

  @Test
  void keywordsCastsAndNumbers() {
    assertEquals(List.of(
      t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"),
      t(PhpTokenTypes.kwENUM, "enum"), t(PhpTokenTypes.IDENTIFIER, "E"), t(PhpTokenTypes.kwFN, "FN"),
      t(PhpTokenTypes.kwMATCH, "match"), t(PhpTokenTypes.IDENTIFIER, "readonly"), t(PhpTokenTypes.IDENTIFIER, "enum"),
      t(PhpTokenTypes.opINTEGER_CAST, "( int )"), t(PhpTokenTypes.opBOOLEAN_CAST, "(boolean)"),
      t(PhpTokenTypes.HEX_INTEGER, "0x1F"), t(PhpTokenTypes.BINARY_INTEGER, "0b1"), t(PhpTokenTypes.OCTAL_INTEGER, "017"),
      t(PhpTokenTypes.FLOAT_LITERAL, "1_0.5e-3"), t(PhpTokenTypes.DECIMAL_INTEGER, "1_000"),
      t(PhpTokenTypes.ATTRIBUTE_START, "#["), t(PhpTokenTypes.opCOALESCE_ASGN, "??="), t(PhpTokenTypes.opSPACESHIP, "<=>"),
      t(PhpTokenTypes.opLIT_AND, "and")
    ), php("<?php enum E FN match readonly enum ( int ) (boolean) 0x1F 0b1 017 1_0.5e-3 1_000 #[ ??= <=> and"));
  }

  @Test
  void namesAfterSeparatorsAreIdentifiers() {
    assertEquals(List.of(
      t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"),
      t(PhpTokenTypes.VARIABLE, "$a"), t(PhpTokenTypes.opQUEST, "?"), t(PhpTokenTypes.ARROW, "->"), t(PhpTokenTypes.IDENTIFIER, "list"),
      t(PhpTokenTypes.IDENTIFIER, "Foo"), t(PhpTokenTypes.SCOPE_RESOLUTION, "::"), t(PhpTokenTypes.kwCLASS, "class"),
      t(PhpTokenTypes.IDENTIFIER, "Foo"), t(PhpTokenTypes.SCOPE_RESOLUTION, "::"), t(PhpTokenTypes.IDENTIFIER, "new"),
      t(PhpTokenTypes.IDENTIFIER, "A"), t(PhpTokenTypes.NAMESPACE_RESOLUTION, "\\"), t(PhpTokenTypes.IDENTIFIER, "Match"),
      t(PhpTokenTypes.kwNEW, "new"), t(PhpTokenTypes.kwFUNCTION, "function"), t(PhpTokenTypes.IDENTIFIER, "list"),
      t(PhpTokenTypes.kwFUNCTION, "function"), t(PhpTokenTypes.chLPAREN, "("), t(PhpTokenTypes.kwLIST, "list")
    ), php("<?php $a?->list Foo::class Foo::new A\\Match new function list function(list"));
  }

  @Test
  void commentsAndDocComments() {
    assertEquals(List.of(
      t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"),
      t(PhpTokenTypes.LINE_COMMENT, "// a"), t(PhpTokenTypes.LINE_COMMENT, "# b"), t(PhpDocStubElementTypes.DOC_COMMENT, "/** @var int */"),
      t(PhpTokenTypes.C_STYLE_COMMENT, "/**/"), t(PhpTokenTypes.LINE_COMMENT, "// c "), t(PhpTokenTypes.PHP_CLOSING_TAG, "?>")
    ), php("<?php // a\n# b\n/** @var int *//**/// c ?>"));
  }

  @Test
  void unterminatedStringAndCommentRunToTheEnd() {
    assertEquals(List.of(t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), t(PhpTokenTypes.chLDOUBLE_QUOTE, "\""),
                         t(PhpTokenTypes.STRING_LITERAL, "abc "), t(PhpTokenTypes.VARIABLE, "$x")),
                 php("<?php \"abc $x"));
    assertEquals(List.of(t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), t(PhpTokenTypes.chLSINGLE_QUOTE, "'"),
                         t(PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE, "a\\'b\\")),
                 php("<?php 'a\\'b\\"));
    assertEquals(List.of(t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), t(PhpTokenTypes.C_STYLE_COMMENT, "/* x ?> y")),
                 php("<?php /* x ?> y"));
    assertEquals(List.of(t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), t(PhpTokenTypes.HEREDOC_START, "<<<EOT\n"),
                         t(PhpTokenTypes.HEREDOC_CONTENTS, "never closed")),
                 php("<?php <<<EOT\nnever closed"));
  }

  @Test
  void badCharacters() {
    assertEquals(List.of(t(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), t(TokenType.BAD_CHARACTER, "\u0001"),
                         t(PhpTokenTypes.VARIABLE, "$a")),
                 php("<?php \u0001 $a"));
  }

  @Test
  void restartInsideStringReturnsToCode() {
    Lexer lexer = new PhpLexer(false);
    lexer.start("x\" + 1", 0, 6, _PhpLexer.ST_DOUBLE_QUOTES);
    List<String> all = new ArrayList<>();
    while (lexer.getTokenType() != null) {
      all.add(lexer.getTokenType() + ":" + lexer.getTokenText());
      lexer.advance();
    }
    assertEquals(List.of(t(PhpTokenTypes.STRING_LITERAL, "x"), t(PhpTokenTypes.chRDOUBLE_QUOTE, "\""),
                         t(PhpTokenTypes.WHITE_SPACE, " "), t(PhpTokenTypes.opPLUS, "+"), t(PhpTokenTypes.WHITE_SPACE, " "),
                         t(PhpTokenTypes.DECIMAL_INTEGER, "1")), all);
  }
}
