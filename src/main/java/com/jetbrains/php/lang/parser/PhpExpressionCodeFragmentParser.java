/*
 * Parses one expression per fragment, driven by the base class's eof loop. The first expression
 * found becomes a node of its own type. Each token before it that cannot start an expression is
 * reported as unexpected and skipped, and the next call retries. Once an expression has been
 * found, every remaining token gets an expression-expected error.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

import org.jetbrains.annotations.NotNull;

public class PhpExpressionCodeFragmentParser extends PhpElementCodeFragmentParser {

	public PhpExpressionCodeFragmentParser(@NotNull Project project) {
		super(project);
	}

	@Override
	public boolean parseFragment(@NotNull PsiBuilder psiBuilder, @NotNull PhpPsiBuilder phpPsiBuilder, boolean lastParseResult) {
		if (lastParseResult) {
			psiBuilder.error(PhpParserErrors.getExpressionExpectedMessage());
		}
		else {
			PsiBuilder.Marker parameterMarker = phpPsiBuilder.mark();

			IElementType result = Expression.parse(phpPsiBuilder);

			if (result != PhpElementTypes.EMPTY_INPUT) {
				parameterMarker.done(result);
				// There is no advance here, because Expression.parse has already consumed the
				// expression's tokens.
				return true;
			}
			else {
				parameterMarker.drop();
				psiBuilder.error(PhpParserErrors.unexpected(psiBuilder.getTokenType()));
			}
		}
		// Advancing after every error keeps the caller's eof loop moving.
		psiBuilder.advanceLexer();

		return lastParseResult;
	}
}
