/*
 * Parses a static variable declaration such as static $a = 1, $b; into a STATIC_STATEMENT node.
 * The keyword is consumed first and the next token is checked so that static:: forms are handed
 * back untouched. Each listed variable becomes an ASSIGNMENT_EXPRESSION holding a VARIABLE node
 * and an optional initializer, and the whole statement ends with a semicolon unless a closing tag
 * follows.
 */
package com.jetbrains.php.lang.parser.parsing.statements;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.ParserPart;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.SCOPE_RESOLUTION;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.VARIABLE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwSTATIC;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opASGN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opSEMICOLON;
import static com.jetbrains.php.lang.parser.PhpElementTypes.ASSIGNMENT_EXPRESSION;
import static com.jetbrains.php.lang.parser.PhpElementTypes.EMPTY_INPUT;
import static com.jetbrains.php.lang.parser.PhpElementTypes.STATIC_STATEMENT;
import static com.jetbrains.php.lang.parser.PhpParserErrors.expected;

/*
    static_var_list ";"
*/
public class StaticStatement {

    public static IElementType parse(PhpPsiBuilder builder) {
        if (!builder.compare(kwSTATIC)) {
            return EMPTY_INPUT;
        }

        PsiBuilder.Marker statement = builder.mark();
        builder.advanceLexer(); // eat 'static'
        // static followed by :: is a class reference rather than a declaration, so rollbackTo
        // undoes both the marker and the consumed keyword, leaving the tokens for whichever parser
        // runs next; EMPTY_INPUT signals that nothing was built.
        if (builder.compare(SCOPE_RESOLUTION)) {
            statement.rollbackTo();
            return EMPTY_INPUT;
        }
        parseStaticVarList(builder);

        // A closing PHP tag may stand in for the semicolon, so the semicolon is only asked for
        // otherwise.
        if (!builder.compare(PhpTokenTypes.PHP_CLOSING_TAG)) {
            builder.match(opSEMICOLON);
        }
        statement.done(STATIC_STATEMENT);
        return STATIC_STATEMENT;
    }

    // VARIABLE ("=" expr)?
    private static final ParserPart STATIC_VAR_PART = new ParserPart() {
        @Override
        public IElementType parse(PhpPsiBuilder builder) {
            if (!builder.compare(VARIABLE)) {
                return EMPTY_INPUT;
            }
            // The assignment marker is opened before the variable marker so that it encloses it;
            // every variable gets this wrapper even without an '=' part, so static $b; still
            // yields ASSIGNMENT_EXPRESSION around VARIABLE.
            PsiBuilder.Marker asgn = builder.mark();
            PsiBuilder.Marker var = builder.mark();
            builder.match(VARIABLE);
            var.done(PhpStubElementTypes.VARIABLE);

            if (builder.compareAndEat(opASGN)) {
                IElementType result = Expression.parse(builder);
                // An '=' with nothing parsable after it, as in static $a = ;, reports a missing
                // expression but still completes the node.
                if (result == EMPTY_INPUT) {
                    builder.error(expected(PhpBundle.message("expression1")));
                }
            }
            asgn.done(ASSIGNMENT_EXPRESSION);
            return ASSIGNMENT_EXPRESSION;
        }
    };

    private static void parseStaticVarList(PhpPsiBuilder builder) {
        // The first item is parsed before the call and its result is passed in as the lead
        // element, and STATIC_VAR_PART is given to the helper for the items after it.
        ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, STATIC_VAR_PART.parse(builder), STATIC_VAR_PART, false);
    }
}
