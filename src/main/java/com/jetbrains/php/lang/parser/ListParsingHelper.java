/*
 * Parses a separator-delimited list whose first element the caller may already have parsed, and
 * returns how many elements it found. The overloads only fill in defaults: the comma as the
 * separator, allowEmpty false, or the lead element parsed through next. The main loop eats a
 * separator and parses one element through next. A marker always sits just after the last accepted
 * element, so a trailing separator can be handed back to the caller.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

public class ListParsingHelper
{
	public static int parseCommaDelimitedExpressionWithLeadExpr(PhpPsiBuilder b, ParserPart next, boolean eatFollowComma)
	{
		return parseDelimitedExpressionWithLeadExpr(b, next.parse(b), next, PhpTokenTypes.opCOMMA, eatFollowComma, false);
	}

	public static int parseCommaDelimitedExpressionWithLeadExpr(PhpPsiBuilder b, IElementType expr, ParserPart next, boolean eatFollowComma)
	{
		return parseDelimitedExpressionWithLeadExpr(b, expr, next, PhpTokenTypes.opCOMMA, eatFollowComma, false);
	}

	public static int parseCommaDelimitedExpressionWithLeadExpr(PhpPsiBuilder b, IElementType expr, ParserPart next, boolean eatFollowComma, boolean allowEmpty)
	{
		return parseDelimitedExpressionWithLeadExpr(b, expr, next, PhpTokenTypes.opCOMMA, eatFollowComma, allowEmpty);
	}

	public static int parseDelimitedExpressionWithLeadExpr(PhpPsiBuilder b, IElementType expr, ParserPart next, IElementType separator, boolean eatFollowComma, boolean allowEmpty)
	{
		return parseDelimitedExpressionWithLeadExpr(b, expr, next, TokenSet.create(separator), eatFollowComma, allowEmpty);
	}

	/**
	 * Returns 0 when there is no lead element and no separator follows. Returns -1 when
	 * eatFollowComma accepts a trailing separator. Otherwise it returns the element count.
	 */
	public static int parseDelimitedExpressionWithLeadExpr(PhpPsiBuilder b, IElementType expr, ParserPart next, TokenSet separators, boolean eatFollowComma, boolean allowEmpty)
	{
		if (expr == PhpElementTypes.EMPTY_INPUT)
		{
			if (!b.compare(separators))
			{
				return 0;
			}
			if (!allowEmpty)
			{
				b.error(PhpParserErrors.getExpressionExpectedMessage());
			}
		}

		int param_count = 1;

		// For "a, b," with eatFollowComma false, this marker ends up just after b. The rollback
		// then un-eats the final comma and drops its error, and the method returns 2.
		PsiBuilder.Marker lastMarker = b.mark();
		while (b.compareAndEat(separators))
		{
			if (next.parse(b) == PhpElementTypes.EMPTY_INPUT && !allowEmpty)
			{
				if (b.compare(separators))
				{
					b.error(PhpParserErrors.getExpressionExpectedMessage());
				}
				else
				{
					if (!eatFollowComma)
					{
						b.error(PhpParserErrors.getExpressionExpectedMessage());
					}
					else
					{
						// The loop then ends, because no separator follows, so -1 is what the
						// method returns.
						param_count = -1;
					}
				}
			}
			else
			{
				param_count++;

				lastMarker.drop();
				lastMarker = b.mark();
			}
		}

		if (!eatFollowComma)
		{
			// Rolling back also discards any error recorded after the marker.
			lastMarker.rollbackTo();
		}
		else
		{
			lastMarker.drop();
		}

		return param_count;
	}
}
