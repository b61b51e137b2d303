/*
 * Tells the platform how to parse Composer log text: the flex-based lexer produces tokens, the
 * generated parser builds a tree rooted at COMPOSER_LOG_FILE, the element factory turns its nodes
 * into PSI, and the file becomes a ComposerLogPsiFile, which the folding builder reads.
 */
package com.jetbrains.php.composer.actions.log.lang;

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
import com.jetbrains.php.composer.actions.log.lang.lexer.ComposerLogLexer;
import com.jetbrains.php.composer.actions.log.lang.lexer.ComposerLogTokenTypes;
import com.jetbrains.php.composer.actions.log.lang.parser.ComposerLogElementTypes;
import com.jetbrains.php.composer.actions.log.lang.parser.ComposerLogGeneratedParser;
import com.jetbrains.php.composer.actions.log.lang.psi.ComposerLogPsiFile;

import org.jetbrains.annotations.NotNull;

public class ComposerLogParserDefinition implements ParserDefinition {
    /**
     * Root node type of every parsed log, tagged with the Composer log language.
     */
    public static final IFileElementType COMPOSER_LOG_FILE = new IFileElementType("COMPOSER_LOG_FILE", ComposerLogLanguage.INSTANCE);

    @NotNull
    @Override
    public Lexer createLexer(Project project) {
        return new ComposerLogLexer();
    }

    @NotNull
    @Override
    public PsiParser createParser(Project project) {
        return new ComposerLogGeneratedParser();
    }

    @NotNull
    @Override
    public IFileElementType getFileNodeType() {
        return COMPOSER_LOG_FILE;
    }

    @NotNull
    @Override
    public TokenSet getWhitespaceTokens() {
        // The parser skips tokens in this set, so only the platform whitespace type is hidden from
        // grammar rules.
        return ComposerLogTokenTypes.WHITESPACES;
    }

    @NotNull
    @Override
    public TokenSet getCommentTokens() {
        // The comment and string literal sets are both empty, so no token is treated as either.
        return ComposerLogTokenTypes.COMMENTS;
    }

    @NotNull
    @Override
    public TokenSet getStringLiteralElements() {
        return ComposerLogTokenTypes.STRING_LITERALS;
    }

    @NotNull
    @Override
    public PsiElement createElement(ASTNode node) {
        return ComposerLogElementTypes.Factory.createElement(node);
    }

    @NotNull
    @Override
    public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
        return new ComposerLogPsiFile(viewProvider);
    }

    @NotNull
    @Override
    public SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
        // MAY lets any two tokens sit next to each other with or without a space between them.
        return SpaceRequirements.MAY;
    }
}
