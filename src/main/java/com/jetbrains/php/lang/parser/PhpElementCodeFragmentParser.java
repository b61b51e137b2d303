package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Parses a code fragment by calling parseFragment() repeatedly until the end of input,
 * passing the result of the previous call to the next one.
 */
public abstract class PhpElementCodeFragmentParser implements PsiParser
{
	@NotNull
	protected final Project myProject;

	public PhpElementCodeFragmentParser(@NotNull Project project)
	{
		myProject = project;
	}

	@Override
	@NotNull
	public ASTNode parse(@NotNull IElementType rootMarker, @NotNull PsiBuilder psiBuilder)
	{
		PhpPsiBuilder phpPsiBuilder = new PhpPsiBuilder(myProject, psiBuilder);
		PsiBuilder.Marker declaration = phpPsiBuilder.mark();
		// Starts false, so the first call sees no preceding fragment.
		boolean result = false;
		// Ends only if each parseFragment call consumes at least one token.
		while (!phpPsiBuilder.eof()) {
			result = parseFragment(psiBuilder, phpPsiBuilder, result);
		}
		declaration.done(rootMarker);
		ASTNode tree = phpPsiBuilder.getTreeBuilt();
		return tree;
	}

	/**
	 * Implementations must advance the builder on every call; the returned flag is passed to the
	 * next call.
	 */
	protected abstract boolean parseFragment(@NotNull PsiBuilder psiBuilder, @NotNull PhpPsiBuilder phpPsiBuilder, boolean lastParseResult);
}
