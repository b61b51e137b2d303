/*
 * Parses a code fragment as a full PHP program. The IntelliJ builder is wrapped in a project-bound
 * PhpPsiBuilder, the whole input goes through Program.parse, and the built tree is returned under
 * the requested root type.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.parsing.Program;

import org.jetbrains.annotations.NotNull;

public class PhpCodeFragmentParser implements PsiParser
{
	private final Project myProject;

	public PhpCodeFragmentParser(Project project)
	{
		myProject = project;
	}

	@Override
	@NotNull
	public ASTNode parse(@NotNull IElementType root, @NotNull final PsiBuilder builder)
	{
		PhpPsiBuilder phpPsiBuilder = new PhpPsiBuilder(myProject, builder);
		// The marker must be opened before Program.parse so that every node it builds nests under
		// the root.
		PsiBuilder.Marker rootMarker = phpPsiBuilder.mark();

		Program.parse(phpPsiBuilder);

		rootMarker.done(root);

		ASTNode tree = phpPsiBuilder.getTreeBuilt();

		return tree;
	}
}
