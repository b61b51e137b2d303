/*
 * Parses PHP attribute groups. Each group opens with an attribute start token, holds
 * comma-separated attributes and ends with a right bracket. Each attribute is a class reference,
 * optionally followed by an argument list.
 */
package com.jetbrains.php.lang.parser.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.calls.Function;
import com.jetbrains.php.lang.parser.parsing.classes.ClassReference;

import org.jetbrains.annotations.NotNull;

public class Attributes
{
	public static void parseAttributesList(PhpPsiBuilder builder)
	{
		// Consecutive groups each become their own ATTRIBUTES_LIST node.
		while (builder.compare(PhpTokenTypes.ATTRIBUTE_START))
		{
			final PsiBuilder.Marker m = builder.mark();
			builder.advanceLexer();

			ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, Attributes::parseAttribute, true);

			builder.match(PhpTokenTypes.chRBRACKET);
			m.done(PhpElementTypes.ATTRIBUTES_LIST);
		}
	}

	private static IElementType parseAttribute(@NotNull PhpPsiBuilder builder)
	{
		final PsiBuilder.Marker m = builder.mark();

		final IElementType classReference = ClassReference.parse(builder);
		// An argument list is parsed even when no class reference was found, so an attribute node
		// is still built around it.
		if (builder.compare(PhpTokenTypes.chLPAREN))
		{
			Function.parseFunctionCallParameterList(builder);
		}
		else if (classReference == PhpElementTypes.EMPTY_INPUT)
		{
			// With nothing consumed, EMPTY_INPUT reports to the list helper that no attribute
			// starts here.
			m.drop();
			return PhpElementTypes.EMPTY_INPUT;
		}

		m.done(PhpStubElementTypes.ATTRIBUTE);

		return PhpStubElementTypes.ATTRIBUTE;
	}
}
