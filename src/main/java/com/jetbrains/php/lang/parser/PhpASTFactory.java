/*
 * Builds leaf nodes for the tree. Tokens whose type is a PhpDocElementType become PhpDocTokenImpl
 * leaves, and every other token type is passed to the default ASTFactory.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocElementType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocTokenImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpASTFactory extends ASTFactory {

	@Override
	@Nullable
	public LeafElement createLeaf(@NotNull IElementType type, @NotNull CharSequence text) {
		// The type check decides which leaf class the tree holds for doc-comment tokens.
		if (type instanceof PhpDocElementType) {
			return new PhpDocTokenImpl(type, text);
		}
		return super.createLeaf(type, text);
	}
}
