package com.jetbrains.php.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.parsing.functions.Function;

import org.jetbrains.annotations.NotNull;

public class PhpTypeCodeFragmentParser extends PhpElementCodeFragmentParser
{
	public PhpTypeCodeFragmentParser(@NotNull Project project)
	{
		super(project);
	}

	/**
	 * A true result means something was already parsed, so any further token is an error.
	 * Otherwise a return type is parsed. After an error one token is consumed before returning.
	 */
	@Override
	public boolean parseFragment(@NotNull PsiBuilder psiBuilder, @NotNull PhpPsiBuilder phpPsiBuilder, boolean result)
	{
		if (result)
		{
			psiBuilder.error(PhpParserErrors.getClassReferenceExpectedMessage());
		}
		else
		{
			final PsiBuilder.Marker mark = phpPsiBuilder.mark();
			final IElementType type = Function.parseReturnTypeElement(phpPsiBuilder);
			if (type != PhpElementTypes.EMPTY_INPUT)
			{
				mark.done(type);
				return true;
			}
			else
			{
				// Dropping the marker avoids leaving an empty node when no type was found.
				mark.drop();
				psiBuilder.error(PhpParserErrors.unexpected(psiBuilder.getTokenType()));
			}
		}

		psiBuilder.advanceLexer();
		return result;
	}
}
