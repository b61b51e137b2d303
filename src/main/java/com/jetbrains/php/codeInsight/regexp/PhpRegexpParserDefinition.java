/*
 * Parser definition for PHP regular expressions. It enables a fixed set of PCRE-style capabilities
 * in the generic regexp lexer and parser, and builds RegExpFile trees tagged with the PHP regexp
 * file node type and language. The extended definition starts from a copy of this capability set.
 */
package com.jetbrains.php.codeInsight.regexp;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.php.lang.parser.PhpElementTypes;

import java.util.EnumSet;

import org.intellij.lang.regexp.RegExpCapability;
import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.RegExpLexer;
import org.intellij.lang.regexp.RegExpParser;
import org.intellij.lang.regexp.RegExpParserDefinition;
import org.jetbrains.annotations.NotNull;

public class PhpRegexpParserDefinition extends RegExpParserDefinition {
  /**
   * Public and static so the extended definition can copy it. Both createLexer and createParser
   * pass this same set, so lexing and parsing follow one set of rules. Any change here also
   * reaches the extended dialect through its copy.
   */
  public static final EnumSet<RegExpCapability> CAPABILITIES = EnumSet.of(
    RegExpCapability.DANGLING_METACHARACTERS,
    RegExpCapability.OMIT_NUMBERS_IN_QUANTIFIERS,
    RegExpCapability.POSIX_BRACKET_EXPRESSIONS,
    RegExpCapability.UNICODE_CATEGORY_SHORTHAND,
    RegExpCapability.EXTENDED_UNICODE_CHARACTER,
    RegExpCapability.ONE_HEX_CHAR_ESCAPE,
    RegExpCapability.ALLOW_HORIZONTAL_WHITESPACE_CLASS,
    RegExpCapability.PCRE_BACK_REFERENCES,
    RegExpCapability.CARET_NEGATED_PROPERTIES,
    RegExpCapability.OCTAL_NO_LEADING_ZERO,
    RegExpCapability.MIN_OCTAL_2_DIGITS);


  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new RegExpLexer(CAPABILITIES);
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new RegExpParser(CAPABILITIES);
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    // The extended definition returns a different node type, which keeps the trees of the two
    // dialects apart.
    return PhpElementTypes.PHP_REGEXP_FILE;
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    // Uses the plain language instance; the extended definition passes its own.
    return new RegExpFile(viewProvider, PhpRegexpLanguage.INSTANCE);
  }
}
