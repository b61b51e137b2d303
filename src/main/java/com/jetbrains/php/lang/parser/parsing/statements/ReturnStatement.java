/*
 * Parses a PHP return statement into a RETURN node. When the current token is not the return
 * keyword, it returns EMPTY_INPUT without consuming anything; otherwise the node spans the
 * keyword, an optional value and the terminating semicolon.
 */
package com.jetbrains.php.lang.parser.parsing.statements;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwRETURN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opSEMICOLON;
import static com.jetbrains.php.lang.parser.PhpElementTypes.EMPTY_INPUT;
import static com.jetbrains.php.lang.parser.PhpElementTypes.RETURN;

public class ReturnStatement {

    public static IElementType parse(PhpPsiBuilder builder) {
        if (!builder.compare(kwRETURN)) {
            return EMPTY_INPUT;
        }
        PsiBuilder.Marker statement = builder.mark();
        builder.advanceLexer();

        // A bare return ends here when the semicolon follows the keyword directly, so no
        // expression is attempted.
        if (!builder.compareAndEat(opSEMICOLON)) {
            Expression.parse(builder);
            // Before a closing PHP tag the semicolon may be omitted, so it is only asked for
            // otherwise.
            if (!builder.compare(PhpTokenTypes.PHP_CLOSING_TAG)) {
                builder.match(opSEMICOLON);
            }
        }
        statement.done(RETURN);
        return RETURN;
    }
}
