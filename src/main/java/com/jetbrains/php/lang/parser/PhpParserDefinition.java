/*
 * Plugs PHP into IntelliJ's parsing pipeline by supplying the lexer, the parser, the file node
 * type, the whitespace, comment and string token sets, and factories for PSI elements and files.
 * The parser is chosen each time one is requested. A stub parser that wraps all input in one outer
 * node is used when a plugin with the id "org.jetbrains.plugins.php.base" is found; otherwise the
 * full PhpPsiParser is used.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.lexer.PhpLexer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.stubs.PhpFileElementType;

import org.jetbrains.annotations.NotNull;

public class PhpParserDefinition implements ParserDefinition
{
	/**
	 * Plain and doc-comment whitespace both count as whitespace, so the builder skips them in both
	 * contexts.
	 */
	@NotNull
	public static final TokenSet WHITESPACE_TOKENS = TokenSet.create(PhpTokenTypes.WHITE_SPACE, PhpDocTokenTypes.DOC_WHITESPACE);

	@NotNull
	public Lexer createLexer(final Project project)
	{
        return new PhpLexer(false);
	}

	@NotNull
	public PsiParser createParser(final Project project)
	{
		// The project reaches only the full parser; the stub parser takes none.
		return isDumb() ? new PhpPsiParserDumb() : new PhpPsiParser(project);
	}

	@NotNull
	public IFileElementType getFileNodeType()
	{
		return PhpFileElementType.FILE;
	}

	@NotNull
	public TokenSet getWhitespaceTokens()
	{
		return WHITESPACE_TOKENS;
	}

	@Override
	@NotNull
	public TokenSet getCommentTokens() {
		return PhpElementTypes.tsCOMMENTS;
	}

	@NotNull
	public TokenSet getStringLiteralElements()
	{
		return PhpTokenTypes.tsSTRINGS;
	}

	@NotNull
	public PsiElement createElement(final ASTNode node)
	{
		return PhpPsiElementCreator.create(node);
	}

	@Override
	@NotNull
	public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
		return new PhpFileImpl(viewProvider);
	}

	@NotNull
	public ParserDefinition.SpaceRequirements spaceExistenceTypeBetweenTokens(final ASTNode left, final ASTNode right)
	{
		// MAY sets no spacing rule for any pair of tokens.
		return ParserDefinition.SpaceRequirements.MAY;
	}

	// Used when the php.base plugin is installed: wraps the whole input in a single outer element.
	private static class PhpPsiParserDumb implements PsiParser {
		@Override
		public @NotNull ASTNode parse(IElementType root, PsiBuilder builder) {
			// The root type passed in is not used; the single marker is closed as PHP_OUTER_TYPE.
			PsiBuilder.Marker rootMarker = builder.mark();
			// Tokens are consumed without building inner nodes, so nothing beneath the outer node
			// is structured.
			while (!builder.eof()) {
				builder.advanceLexer();
			}
			rootMarker.done(PhpElementTypes.PHP_OUTER_TYPE);
			return builder.getTreeBuilt();
		}
	}

	private static boolean isDumb() {
		// A non-null descriptor from PluginManagerCore is what selects the stub parser.
		return PluginManagerCore.getPlugin(PluginId.getId("org.jetbrains.plugins.php.base")) != null;
	}
}
