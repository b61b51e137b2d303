/*
 * Registers the parts the platform needs to parse Blade files: the lexer, BladeParser, the file
 * node type, the token sets it treats as whitespace, comments and string literals, and the
 * factories for PSI elements and files.
 */
package com.jetbrains.php.blade.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.lexer.BladeLexer;
import com.jetbrains.php.blade.psi.BladeFileImpl;
import com.jetbrains.php.blade.psi.BladePsiElementCreator;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import org.jetbrains.annotations.NotNull;

public class BladeParserDefinition implements ParserDefinition {
  /**
   * One shared instance tied to BladeLanguage, returned by getFileNodeType for every Blade file.
   */
  public static final IFileElementType BLADE_FILE = new IFileElementType("BLADE_FILE", BladeLanguage.INSTANCE);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new BladeLexer(project);
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new BladeParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return BLADE_FILE;
  }

  @Override
  public @NotNull TokenSet getWhitespaceTokens() {
    // The builder skips these tokens in getTokenType and advanceLexer, which is why BladeParser
    // uses rawLookup to see whitespace between template-text tokens.
    return BladeTokenTypes.WHITESPACES;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return BladeTokenTypes.COMMENTS;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    return BladeTokenTypes.STRING_LITERALS;
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    // AST nodes built by BladeParser are turned into PSI elements by BladePsiElementCreator.
    return BladePsiElementCreator.create(node);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new BladeFileImpl(viewProvider);
  }

  @Override
  public @NotNull SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // MAY lets any two adjacent tokens sit with or without whitespace between them.
    return SpaceRequirements.MAY;
  }
}
