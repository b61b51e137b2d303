package com.jetbrains.php.lang.parser;

import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerPosition;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpLexer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Parser definition for PHP injected into other files.
 */
public class PhpInjectableParserDefinition extends PhpParserDefinition {

	/**
	 * Separate file node type, tied to the injectable language, so injected PHP trees differ from
	 * regular PHP files.
	 */
	private static final IFileElementType INJECTED_PHP_FILE = new IFileElementType("php.FILE.INJECTED", PhpLanguage.INJECTABLE_INSTANCE);

	
	@NotNull
	@Override
	public Lexer createLexer(final Project project) {
		// Lets injected text start either with or without a PHP opening tag.
		return new PhpWithOptionalOpenTagLexer();
	}

	/*
	 * Lexer that accepts text both with and without a leading PHP opening tag.
	 */
	public static class PhpWithOptionalOpenTagLexer extends PhpLexer {

		public PhpWithOptionalOpenTagLexer() {
			super(false);
		}

		@Override
		public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
			IElementType tokenType = peekFirstTokenType(buffer, startOffset, endOffset, initialState); // peek first token

			// state 0 when the text begins with an opening tag, otherwise state 2
			int initialStateFirstTokenAware = PhpTokenTypes.tsPHP_OPENING_TAGS.contains(tokenType) ? 0 : 2;

			// Lexing restarts at startOffset, so the peeked token is produced again rather than
			// skipped.
			super.start(buffer, startOffset, endOffset, initialStateFirstTokenAware);
		}

		/* Starts lexing to read the first token, then restores the previous lexer position. */
		private IElementType peekFirstTokenType(@NotNull final CharSequence buffer, final int startOffset, final int endOffset, final int initialState) {
			// Saved so the trial start leaves the lexer position as it was before peeking.
			LexerPosition position = getCurrentPosition();
			super.start(buffer, startOffset, endOffset, initialState);
			IElementType tokenType = getTokenType();
			restore(position);
			return tokenType;
		}
	}

	@NotNull
	@Override
	public PsiFile createFile(@NotNull FileViewProvider provider) {
		// Uses the injectable language so the file matches INJECTED_PHP_FILE.
		return new PhpFileImpl(provider, PhpLanguage.INJECTABLE_INSTANCE);
	}

	@NotNull
	@Override
	public IFileElementType getFileNodeType() {
		return INJECTED_PHP_FILE;
	}
}
