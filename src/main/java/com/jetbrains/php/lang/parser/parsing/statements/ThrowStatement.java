/*
 * Parses a throw statement into a THROW node that wraps a THROW_EXPRESSION. When the current token
 * is not the throw keyword, it returns EMPTY_INPUT and leaves the input untouched.
 */
package com.jetbrains.php.lang.parser.parsing.statements;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwTHROW;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opSEMICOLON;
import static com.jetbrains.php.lang.parser.PhpElementTypes.EMPTY_INPUT;
import static com.jetbrains.php.lang.parser.PhpElementTypes.THROW;
import static com.jetbrains.php.lang.parser.PhpElementTypes.THROW_EXPRESSION;

/*
    throw_statement:
            throw expr
            ;
*/
public class ThrowStatement {

    public static IElementType parse(PhpPsiBuilder builder) {

        // Both markers are opened before the keyword check, so on a mismatch both are dropped,
        // innermost first, and nothing is left in the tree.
        PsiBuilder.Marker statement = builder.mark();
        PsiBuilder.Marker throwExpression = builder.mark();
        if (!builder.compare(kwTHROW)) {
            throwExpression.drop();
            statement.drop();
            return EMPTY_INPUT;
        }
        builder.advanceLexer();
        Expression.parse(builder);
        // The inner node closes before the semicolon, so THROW_EXPRESSION covers only the keyword
        // and its operand, while THROW also includes the terminator.
        throwExpression.done(THROW_EXPRESSION);
        if (!builder.compare(PhpTokenTypes.PHP_CLOSING_TAG)) {
            builder.match(opSEMICOLON);
        }

        statement.done(THROW);
        return THROW;
    }
}
