// Stand-in for the IDE platform's ParserDefinition: what a language registers to lex, parse and build its PSI.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public interface ParserDefinition {
  @NotNull Lexer createLexer(Project project);
  @NotNull PsiParser createParser(Project project);
  @NotNull IFileElementType getFileNodeType();
  default @NotNull TokenSet getWhitespaceTokens() { return TokenSet.create(com.intellij.psi.TokenType.WHITE_SPACE); }
  @NotNull TokenSet getCommentTokens();
  @NotNull TokenSet getStringLiteralElements();
  @NotNull PsiElement createElement(ASTNode node);
  @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider);
  default @NotNull SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) { return SpaceRequirements.MAY; }

  enum SpaceRequirements { MAY, MUST, MUST_NOT, MUST_LINE_BREAK }
}
