package com.jetbrains.twig;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.twig.elements.TwigArrayLiteral;
import com.jetbrains.twig.elements.TwigArrayValue;
import com.jetbrains.twig.elements.TwigCompositeElement;
import com.jetbrains.twig.elements.TwigElementTypes;
import com.jetbrains.twig.elements.TwigFieldReference;
import com.jetbrains.twig.elements.TwigForStatement;
import com.jetbrains.twig.elements.TwigStatement;
import com.jetbrains.twig.elements.TwigFileReferenceTag;
import com.jetbrains.twig.elements.TwigVariableReference;
import com.jetbrains.twig.elements.TwigWithStatement;
import com.jetbrains.twig.parser.TwigBlockStatements;
import com.jetbrains.twig.parser.TwigParser;

import org.jetbrains.annotations.NotNull;

/**
 * Lexes Twig files with the project's delimiters, parses them with the Twig parser and builds the
 * Twig PSI: statements ("for" and "with" their own kinds), references, tags naming templates,
 * array literals and their values, everything else a plain Twig element.
 */
public class TwigParserDefinition implements ParserDefinition {
  @Override
  public @NotNull Lexer createLexer(Project project) {
    // The lexer is built per project, because each project can set its own delimiters.
    return new TwigLexer(project);
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new TwigParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return TwigElementTypes.TWIG_FILE;
  }

  @Override
  public @NotNull TokenSet getWhitespaceTokens() {
    return TokenSet.create(TwigTokenTypes.WHITE_SPACE);
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return TwigTokenTypes.COMMENTS;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    // Only the text between the quotes counts as string literal content; the quotes are tokens of
    // their own.
    return TokenSet.create(TwigTokenTypes.STRING_TEXT);
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    // The specific types are tested before the statement test at the end, so a "for" or "with"
    // block gets its own class even where it also counts as a block statement.
    if (type == TwigElementTypes.FOR_STATEMENT) return new TwigForStatement(node);
    if (type == TwigElementTypes.WITH_STATEMENT) return new TwigWithStatement(node);
    if (type == TwigElementTypes.VARIABLE_REFERENCE) return new TwigVariableReference(node);
    if (type == TwigElementTypes.FIELD_REFERENCE) return new TwigFieldReference(node);
    if (type == TwigElementTypes.ARRAY_LITERAL) return new TwigArrayLiteral(node);
    if (type == TwigElementTypes.ARRAY_VALUE) return new TwigArrayValue(node);
    // Tags naming templates get the class that finds the template name in their quoted argument.
    if (TwigElementTypes.FILE_REFERENCE_TAGS.contains(type)) return new TwigFileReferenceTag(node);
    if (type == TwigElementTypes.TWIG_STATEMENT || TwigBlockStatements.isBlockStatement(type)) return new TwigStatement(node);
    // Every other node, expressions included, becomes a plain Twig element, named by its tag name
    // if it has one.
    return new TwigCompositeElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new TwigFile(viewProvider);
  }
}
