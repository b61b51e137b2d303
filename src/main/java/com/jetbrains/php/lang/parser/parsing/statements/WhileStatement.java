/*
 * Parses while loops in both PHP forms, the single-statement body and the colon-to-endwhile
 * alternative syntax, into a WHILE node. The condition is read between parentheses, and the token
 * after the closing parenthesis selects which body form follows.
 */
package com.jetbrains.php.lang.parser.parsing.statements;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.Statement;
import com.jetbrains.php.lang.parser.parsing.StatementList;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

import static com.intellij.psi.tree.TokenSet.create;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLPAREN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chRPAREN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwENDWHILE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwWHILE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opCOLON;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opSEMICOLON;
import static com.jetbrains.php.lang.parser.PhpElementTypes.EMPTY_INPUT;
import static com.jetbrains.php.lang.parser.PhpElementTypes.WHILE;

/*
    "while" "(" expr ")"
    ( ( statement ) | ( ":" statement_list "endwhile" ";" ) )
*/
public class WhileStatement {

    /**
     * Stop set for the statement list of the alternative syntax, so the list ends at endwhile and
     * leaves that keyword for the match that follows.
     */
    public static final TokenSet ENDWHILE = create(kwENDWHILE);

    public static IElementType parse(PhpPsiBuilder builder) {
        // The marker is opened before the keyword is eaten, so on a mismatch it is dropped and
        // nothing is consumed.
        PsiBuilder.Marker statement = builder.mark();
        if (!builder.compareAndEat(kwWHILE)) {
            statement.drop();
            return EMPTY_INPUT;
        }
        builder.match(chLPAREN);
        IElementType result = Expression.parse(builder);
        // An empty condition, as in while () ..., is reported, but parsing continues to the body.
        if (result == EMPTY_INPUT) {
            builder.error(PhpParserErrors.getExpressionExpectedMessage());
        }
        builder.match(chRPAREN);
        // A colon right after the condition selects the alternative form, e.g. while ($x): foo();
        // endwhile;.
        if (builder.compareAndEat(opCOLON)) {
            StatementList.parseAccurate(builder, ENDWHILE);
            builder.match(kwENDWHILE);
            if (!builder.compare(PhpTokenTypes.PHP_CLOSING_TAG)) {
                builder.match(opSEMICOLON);
            }
        }
        else {
            // Otherwise the body is one statement, which may itself be a braced block.
            Statement.parse(builder);
        }
        statement.done(WHILE);
        return WHILE;
    }
}
