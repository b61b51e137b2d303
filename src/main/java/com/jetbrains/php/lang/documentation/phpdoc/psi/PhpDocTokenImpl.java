/*
 * Leaf PSI for PhpDoc tokens whose references depend on token type: identifiers, variables and
 * URLs draw them from registered reference providers, and other tokens keep the inherited leaf
 * behavior.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;

import org.jetbrains.annotations.NotNull;

public class PhpDocTokenImpl extends LeafPsiElement implements PhpDocToken {
	/**
	 * Only these token types are routed to reference providers.
	 */
	private static final TokenSet PHP_DOC_TOKENS = TokenSet.create(PhpDocTokenTypes.DOC_IDENTIFIER,
			PhpDocTokenTypes.DOC_VARIABLE, PhpDocTokenTypes.DOC_URL);

	public PhpDocTokenImpl(@NotNull IElementType type, CharSequence text) {
		super(type, text);
	}

	@Override
	public PsiReference @NotNull [] getReferences() {
		// Provider results replace the inherited references rather than adding to them.
		if (PHP_DOC_TOKENS.contains(getElementType())) {
			PsiReference[] references = ReferenceProvidersRegistry.getReferencesFromProviders(this);
			return references;
		}

		PsiReference[] references = super.getReferences();
		return references;
	}
}
