/*
 * Parses try statements: the braced body, any number of catch clauses and an optional finally
 * block, all inside one TRY node. parse drives the sequence, and parseCatchClauses calls
 * parseCatchClause repeatedly until it returns EMPTY_INPUT. PARSER_PART supplies the per-class
 * parser for the '|'-separated exception types of each catch. A try with neither catch nor finally
 * is reported, but the TRY node is still completed.
 */
package com.jetbrains.php.lang.parser.parsing.statements;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.ParserPart;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.StatementList;
import com.jetbrains.php.lang.parser.parsing.classes.ClassReference;

import static com.intellij.psi.tree.TokenSet.create;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.VARIABLE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLBRACE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLPAREN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chRPAREN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwCATCH;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwFINALLY;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwTRY;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opBIT_OR;
import static com.jetbrains.php.lang.parser.PhpElementTypes.CATCH;
import static com.jetbrains.php.lang.parser.PhpElementTypes.EMPTY_INPUT;
import static com.jetbrains.php.lang.parser.PhpElementTypes.FINALLY;
import static com.jetbrains.php.lang.parser.PhpElementTypes.TRY;
import static com.jetbrains.php.lang.parser.PhpParserErrors.expected;

/*
    try_statement: "try" block (finally_clause | catch_clause+ finally_clause?)
*/
public class TryStatement {

    public static IElementType parse(PhpPsiBuilder builder) {
        if (!builder.compare(kwTRY)) {
            return EMPTY_INPUT;
        }
        PsiBuilder.Marker statement = builder.mark();
        builder.advanceLexer();

        // The body is parsed only when it starts with a brace; otherwise match is asked for the
        // brace to report it, and parsing goes on with the catch clauses.
        if (builder.compare(chLBRACE)) {
            StatementList.parseFast(builder);
        }
        else {
            builder.match(chLBRACE);
        }

        int catchCount = parseCatchClauses(builder);
        // The finally marker is opened speculatively and dropped when no finally keyword follows,
        // so no empty FINALLY node appears.
        PsiBuilder.Marker _finally = builder.mark();
        if (builder.compareAndEat(kwFINALLY)) {
            if (builder.compare(chLBRACE)) {
                StatementList.parseFast(builder);
            }
            else {
                builder.error(expected("{"));
            }

            _finally.done(FINALLY);
        }
        else {
            _finally.drop();
            // A try with neither clause, e.g. try {} followed by another statement, reports that
            // catch or finally was expected; a try with catches but no finally is accepted.
            if (catchCount == 0) {
                builder.error(expected(create(kwCATCH, kwFINALLY)));
            }
        }
        statement.done(TRY);
        return TRY;
    }

    // ( "catch" "(" classexpr ("|" classexpr)* (VARIABLE?) ")" "{" statement_list "}" )*
    private static int parseCatchClauses(PhpPsiBuilder builder) {
        // Counts clauses: for try {} catch (A $a) {} catch (B $b) {}, two calls succeed and the
        // third, seeing no catch keyword, ends the loop with a result of 2.
        int i = 0;
        while (parseCatchClause(builder) != EMPTY_INPUT) {
            ++i;
        }
        return i;
    }

    private static IElementType parseCatchClause(PhpPsiBuilder builder) {
        if (!builder.compare(kwCATCH)) {
            return EMPTY_INPUT;
        }
        PsiBuilder.Marker catchClause = builder.mark();
        builder.advanceLexer();

        builder.match(chLPAREN);
        // The first exception class is parsed before the call and passed as the lead, and further
        // classes follow '|', as in catch (A | B $e). A negative result from the helper reports a
        // missing exception class.
        if (ListParsingHelper.parseDelimitedExpressionWithLeadExpr(
                builder, PARSER_PART.parse(builder), PARSER_PART, opBIT_OR, true, false) < 0) {
            builder.error(expected(PhpBundle.message("exception.class")));
        }
        // The variable is optional, so catch (A) is accepted without error.
        if (builder.compare(VARIABLE)) {
            PsiBuilder.Marker variable = builder.mark();
            builder.advanceLexer();
            variable.done(PhpStubElementTypes.VARIABLE);
        }
        builder.match(chRPAREN);

        if (builder.compare(chLBRACE)) {
            StatementList.parseFast(builder);
        }
        else {
            builder.error(expected("{"));
        }
        catchClause.done(CATCH);
        return CATCH;
    }

    public static final ParserPart PARSER_PART = new ParserPart() {
        @Override
        public IElementType parse(PhpPsiBuilder builder) {
            // todo: what about double namespaces here?
            IElementType result = ClassReference.parse(builder);
            // A missing class reference is reported here, where it was expected, and EMPTY_INPUT
            // is passed back to the caller.
            if (result == EMPTY_INPUT) {
                builder.error(expected(PhpBundle.message("exception.class")));
            }
            return result;
        }
    };
}
