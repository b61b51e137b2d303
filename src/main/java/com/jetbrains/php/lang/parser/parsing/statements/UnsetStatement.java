/*
 * Parses unset(...) statements into an UNSET node made of the keyword, a parenthesised variable
 * list and a semicolon. When the keyword is absent, it returns EMPTY_INPUT without consuming
 * anything.
 */
package com.jetbrains.php.lang.parser.parsing.statements;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.expressions.PrimaryExpression;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLPAREN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chRPAREN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwUNSET;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opSEMICOLON;
import static com.jetbrains.php.lang.parser.PhpElementTypes.EMPTY_INPUT;
import static com.jetbrains.php.lang.parser.PhpElementTypes.UNSET;
import static com.jetbrains.php.lang.parser.PhpParserErrors.expected;

/*
    "unset" "(" variable_list ")" ";"
*/
public class UnsetStatement {

    public static IElementType parse(PhpPsiBuilder builder) {
        if (!builder.compare(kwUNSET)) {
            return EMPTY_INPUT;
        }
        PsiBuilder.Marker unset = builder.mark();
        builder.advanceLexer();
        builder.match(chLPAREN);
        // The variable list is read by the shared isset/unset routine, which returns a count;
        // unset() with zero variables reports a missing variable but still closes the node.
        if (PrimaryExpression.parseIssetUnsetVariables(builder) == 0) {
            builder.error(expected(PhpBundle.message("variable1")));
        }
        builder.match(chRPAREN);
        // A closing PHP tag may replace the semicolon, so the semicolon is only asked for
        // otherwise.
        if (!builder.compare(PhpTokenTypes.PHP_CLOSING_TAG)) {
            builder.match(opSEMICOLON);
        }
        unset.done(UNSET);
        return UNSET;
    }
}
