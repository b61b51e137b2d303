/*
 * Parses namespace declarations, use statements and the qualifier part of namespace-qualified
 * names, and the other two parsers share parseReference. Each parser opens a marker at the
 * keyword. When the tokens turn out to be some other construct, such as namespace\Foo or a call,
 * it rolls back and returns EMPTY_INPUT, so callers can try another rule from the same position.
 */
package com.jetbrains.php.lang.parser.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.classes.ClassReference;
import com.jetbrains.php.lang.parser.parsing.expressions.primary.Scalar;

import java.util.List;

public class Namespace
{
	/**
	 * Stop set passed to the statement-list parser for the body of an unbraced namespace
	 * declaration.
	 */
	private static final TokenSet _STOPS = TokenSet.create(PhpTokenTypes.kwNAMESPACE);
	/**
	 * Either of these tokens after the name means the namespace keyword began a call or a static
	 * access, not a declaration.
	 */
	private static final TokenSet STOPS2 = TokenSet.create(PhpTokenTypes.chLPAREN, PhpTokenTypes.SCOPE_RESOLUTION);

	/**
	 * Returns the index of the first non-whitespace token, so leading whitespace stays outside the
	 * statement list while a leading comment is bound into it. For tokens [whitespace, comment]
	 * the edge is 1, and a run that is all whitespace yields its size.
	 */
	private static final WhitespacesAndCommentsBinder NON_BRACED_NAMESPACE_LEFT_BINDER = new WhitespacesAndCommentsBinder()
	{
		@Override
		public int getEdgePosition(List<? extends IElementType> tokens, boolean atStreamEdge, TokenTextGetter getter)
		{
			for (int i = 0; i < tokens.size(); i++)
				if (PhpTokenTypes.WHITE_SPACE != tokens.get(i))
				{
					return i;
				}

			return tokens.size();
		}
	};

	public static IElementType parseDeclaration(PhpPsiBuilder builder)
	{
		if (!builder.compare(PhpTokenTypes.kwNAMESPACE))
		{
			return PhpElementTypes.EMPTY_INPUT;
		}

		PsiBuilder.Marker ns = builder.mark();
		builder.advanceLexer();

		// namespace\ begins a relative name, not a declaration.
		if (builder.compare(PhpTokenTypes.NAMESPACE_RESOLUTION))
		{
			ns.rollbackTo();
			return PhpElementTypes.EMPTY_INPUT;
		}

		// parseReference takes only the qualifier up to the last separator, so for namespace A\B\C
		// it consumes A\B\ and the match below takes C.
		IElementType result = parseReference(builder);

		if (result != PhpElementTypes.EMPTY_INPUT)
		{
			builder.match(PhpTokenTypes.IDENTIFIER);
		}
		else if (builder.compare(PhpTokenTypes.tsKEYWORDS))
		{
			if (!builder.compare(PhpTokenTypes.kwNAMESPACE))
			{
				builder.remapToIdentifier(); // remap keywords as IDENTIFIER
			}
			builder.advanceLexer();
		}
		else
		{
			builder.compareAndEat(PhpTokenTypes.IDENTIFIER);
		}

		if (builder.compare(STOPS2))
		{
			ns.rollbackTo();
			return PhpElementTypes.EMPTY_INPUT;
		}

		boolean braced = builder.compare(PhpTokenTypes.chLBRACE);
		if (!braced)
		{
			builder.match(PhpTokenTypes.opSEMICOLON);
		}

		if (braced) {
			StatementList.parseFast(builder);
		}
		else
		{
			final PsiBuilder.Marker statementList = builder.mark();
			statementList.setCustomEdgeTokenBinders(NON_BRACED_NAMESPACE_LEFT_BINDER, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
			StatementList.parseAccurate(builder, _STOPS, statementList);
		}

		ns.done(PhpStubElementTypes.NAMESPACE);

		return PhpStubElementTypes.NAMESPACE;
	}

	public static IElementType parseUse(PhpPsiBuilder builder)
	{
		if (!builder.compare(PhpTokenTypes.kwUSE))
		{
			return PhpElementTypes.EMPTY_INPUT;
		}

		PsiBuilder.Marker useList = builder.mark();
		PsiBuilder.Marker use;

		builder.advanceLexer();

		IElementType parentKind = null;
		// A const or function keyword right after use applies to every item, and items may then
		// not repeat one.
		if (builder.compareAndEat(PhpTokenTypes.kwCONST))
		{
			parentKind = PhpTokenTypes.kwCONST;
		}
		else if (builder.compareAndEat(PhpTokenTypes.kwFUNCTION))
		{
			parentKind = PhpTokenTypes.kwFUNCTION;
		}

		// The prefix is parsed on trial. If a brace follows, this is a group use such as use A\{B,
		// C}; otherwise the prefix is rolled back and reparsed as part of the first item.
		PsiBuilder.Marker useBraces = builder.mark();
		parseReference(builder);
		if (builder.compare(PhpTokenTypes.chLBRACE))
		{
			builder.advanceLexer();
		}
		else
		{
			useBraces.rollbackTo();
			useBraces = null;
		}

		// Without braces the loop ends only when no comma follows an item. Inside braces it also
		// ends at the closing brace, so a trailing comma is accepted.
		while ((useBraces == null) || !builder.compare(PhpTokenTypes.chRBRACE))
		{
			use = builder.mark();
			IElementType kind = parentKind;
			if (parentKind == null)
			{
				if (builder.compareAndEat(PhpTokenTypes.kwCONST))
				{
					kind = PhpTokenTypes.kwCONST;
				}
				else if (builder.compareAndEat(PhpTokenTypes.kwFUNCTION))
				{
					kind = PhpTokenTypes.kwFUNCTION;
				}
			}
			else if (builder.compare(PhpTokenTypes.kwCONST) || builder.compare(PhpTokenTypes.kwFUNCTION))
			{
				builder.error(PhpBundle.message("parsing.error.not.allowed", builder.getTokenText()));
				builder.advanceLexer();
			}

			IElementType result;
			if (kind == PhpTokenTypes.kwFUNCTION)
			{
				PsiBuilder.Marker fun = builder.mark();

				parseReference(builder);
				builder.match(PhpTokenTypes.IDENTIFIER);

				result = PhpElementTypes.FUNCTION_CALL;
				fun.done(result);
			}
			else if (kind == PhpTokenTypes.kwCONST)
			{
				result = Scalar.parse(builder);
			}
			else
			{
				result = ClassReference.parse(builder);
			}

			if (result == PhpElementTypes.EMPTY_INPUT)
			{
				builder.error(PhpParserErrors.expected(PhpBundle.message("class.reference")));
			}

			if (builder.compareAndEat(PhpTokenTypes.kwAS))
			{
				builder.match(PhpTokenTypes.IDENTIFIER);
			}

			use.done(PhpStubElementTypes.USE);

			if (!builder.compareAndEat(PhpTokenTypes.opCOMMA))
			{
				break;
			}
		}

		if (useBraces != null)
		{
			builder.match(PhpTokenTypes.chRBRACE);
			useBraces.done(PhpElementTypes.USE_BRACES);
		}

		builder.match(PhpTokenTypes.opSEMICOLON);
		useList.done(PhpElementTypes.USE_LIST);

		return PhpElementTypes.USE_LIST;
	}

	/**
	 * Consumes an optional namespace\ prefix, an optional leading separator and each name followed
	 * by a separator, leaving the final name unread. For \A\B\C it counts three parts and wraps
	 * \A\B\ in NS_REFERENCE; a bare C counts none and returns EMPTY_INPUT.
	 */
	public static IElementType parseReference(PhpPsiBuilder builder)
	{
		PsiBuilder.Marker res = builder.mark();
		if (builder.compareAndEat(PhpTokenTypes.kwNAMESPACE) && !builder.compareAndEat(PhpTokenTypes.NAMESPACE_RESOLUTION))
		{
			res.rollbackTo();
			return PhpElementTypes.EMPTY_INPUT;
		}
		res.drop();

		PsiBuilder.Marker namespace = builder.mark();
		int ns = 0;

		// a leading separator counts as a namespace part
		if (builder.compareAndEat(PhpTokenTypes.NAMESPACE_RESOLUTION) || builder.compareAndEat(PhpTokenTypes.DOC_NAMESPACE))
		{
			ns++;
		}

		PsiBuilder.Marker rollback = builder.mark();
		// rawLookup sees whitespace tokens that compare skips, so in doc text a name followed by
		// whitespace ends the chain.
		while (
				(builder.compareAndEat(PhpTokenTypes.IDENTIFIER) || builder.compareAndEat(PhpTokenTypes.DOC_IDENTIFIER))
						&& (builder.rawLookup(0) != PhpTokenTypes.DOC_WHITESPACE &&
						((builder.compareAndEat(PhpTokenTypes.NAMESPACE_RESOLUTION) || builder.compareAndEat(PhpTokenTypes.DOC_NAMESPACE))
				)))
		{

			if (builder.compareAndEat(PhpTokenTypes.tsKEYWORDS))
			{
				builder.error(PhpParserErrors.expected(PhpBundle.message("identifier")));
			}

			ns++;
			rollback.drop();
			rollback = builder.mark();
		}

		// The marker sits after the last complete name-and-separator pair, so this undoes only a
		// trailing name that has no separator.
		rollback.rollbackTo();

		if (ns == 0)
		{
			namespace.rollbackTo();
			return PhpElementTypes.EMPTY_INPUT;
		}

		namespace.done(PhpElementTypes.NS_REFERENCE);
		return PhpElementTypes.NS_REFERENCE;
	}
}
