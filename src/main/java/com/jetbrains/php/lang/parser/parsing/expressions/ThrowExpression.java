/*
 * Parses a `throw` expression whose operand is parsed by the same method, so `throw throw $e`
 * nests, and delegates to PrintExpression when no throw keyword is present.
 */
package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * ThrowExpression ===> THROW ThrowExpression
 *   | PrintExpression
 */
public class ThrowExpression {
    public static IElementType parse(PhpPsiBuilder builder)  {
        // The marker is opened before the keyword check so the THROW_EXPRESSION node includes the
        // keyword itself.
        PsiBuilder.Marker marker = builder.mark();

        if (builder.compareAndEat(PhpTokenTypes.kwTHROW)) {
            IElementType result = parse(builder);
            // A missing operand records an error, but the throw node is still completed and
            // returned.
            if (result == PhpElementTypes.EMPTY_INPUT) {
                builder.error(PhpParserErrors.getExpressionExpectedMessage());
            }

            marker.done(PhpElementTypes.THROW_EXPRESSION);
            return PhpElementTypes.THROW_EXPRESSION;
        } else {
            // With no keyword the marker is unused, so PrintExpression builds its own nodes from
            // the same position.
            marker.drop();
        }

        return PrintExpression.parse(builder);
    }
}
