/*
 * Parser definition for the extended PHP regexp dialect. It lexes and parses with the plain PHP
 * capability set plus comment mode, and produces RegExpFile trees under the extended file node
 * type and language.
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

public class PhpRegexpExtendedParserDefinition extends RegExpParserDefinition {

  /**
   * EnumSet.copyOf makes an independent copy, so adding COMMENT_MODE below leaves the plain
   * definition's shared static set unchanged.
   */
  private final EnumSet<RegExpCapability> CAPABILITIES = EnumSet.copyOf(PhpRegexpParserDefinition.CAPABILITIES);

  {
    // Instance initializers run after the field initializer above, so the copy already exists when
    // this adds to it.
    CAPABILITIES.add(RegExpCapability.COMMENT_MODE);
  }

  @Override
  public @NotNull Lexer createLexer(Project project) {
    // Lexer and parser get the same set, so both follow one set of syntax rules.
    return new RegExpLexer(CAPABILITIES);
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new RegExpParser(CAPABILITIES);
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return PhpElementTypes.PHP_REGEXP_EXTENDED_FILE;
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new RegExpFile(viewProvider, PhpRegexpExtendedLanguage.INSTANCE);
  }
}
