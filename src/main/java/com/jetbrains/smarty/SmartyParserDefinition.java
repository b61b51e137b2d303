package com.jetbrains.smarty;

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
import com.jetbrains.smarty.lang.SmartyElementTypes;
import com.jetbrains.smarty.lang.SmartyTokenTypes;
import com.jetbrains.smarty.lang.lexer.SmartyLexer;
import com.jetbrains.smarty.lang.parser.SmartyParser;
import com.jetbrains.smarty.lang.psi.SmartyCompositeElement;
import com.jetbrains.smarty.lang.psi.SmartyCompositeElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Lexes Smarty templates with the project's delimiters, parses them with the Smarty parser, and
 * lets each composite element type create its own PSI.
 */
public class SmartyParserDefinition implements ParserDefinition {
  @Override
  public @NotNull Lexer createLexer(Project project) {
    // The same lexer as the highlighter's, so both split the text alike for the project's
    // delimiters.
    return SmartyLexer.createLexer(project);
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new SmartyParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return SmartyElementTypes.SMARTY_FILE;
  }

  @Override
  public @NotNull TokenSet getWhitespaceTokens() {
    // Whitespace and comment tokens are skipped by the PSI builder, so the grammar never sees
    // them.
    return TokenSet.create(SmartyTokenTypes.WHITE_SPACE);
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return TokenSet.create(SmartyTokenTypes.COMMENT);
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    // Only the text between the quotes; the quote tokens are not in this set.
    return TokenSet.create(SmartyTokenTypes.STRING_LITERAL);
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    // An element type that knows its PSI class builds it; any other composite gets the generic
    // SmartyCompositeElement.
    return node.getElementType() instanceof SmartyCompositeElementType type ? type.createPsiElement(node) : new SmartyCompositeElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new SmartyFile(viewProvider);
  }
}
