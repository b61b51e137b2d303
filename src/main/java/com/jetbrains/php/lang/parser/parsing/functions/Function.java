/*
 * Parses PHP function declarations, closures and short 'fn' arrow closures into PSI nodes. parse
 * is the entry point. It reads attributes and an optional static keyword, then either the function
 * keyword or, when closures are allowed, the fn form, which it hands to parseShortArrowClosure.
 * Both paths use ParameterList for parameters and parseReturnType for the return type. When
 * neither form matches, the whole marker is rolled back and EMPTY_INPUT is returned so the caller
 * can try another construct.
 */
package com.jetbrains.php.lang.parser.parsing.functions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.ParserPart;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.Attributes;
import com.jetbrains.php.lang.parser.parsing.StatementList;
import com.jetbrains.php.lang.parser.parsing.TypeDeclaration;
import com.jetbrains.php.lang.parser.parsing.calls.Variable;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

public class Function {
    /**
     * One shared, stateless instance reads each entry of a closure's use list.
     */
    private static final ParserPart SOFT_VARIABLE_REFERENCE_PARSER_PART = new SoftVariableReferenceParserPart();

    public static IElementType parse(PhpPsiBuilder builder, boolean allowClosure) {
        PsiBuilder.Marker function = builder.mark();

        Attributes.parseAttributesList(builder);

        // Attributes and static are consumed before the keyword check; the rollback below gives
        // them back if no function follows.
        builder.compareAndEat(PhpTokenTypes.kwSTATIC);
        if (!builder.compare(PhpTokenTypes.kwFUNCTION)) {
            if (allowClosure && builder.compareFnWithoutRemapping()) {
                // Called before parseShortArrowClosure, which steps over this token with
                // advanceLexer.
                builder.remapBackToFnIfNeeded();

                IElementType res = parseShortArrowClosure(builder);
                if (res != PhpElementTypes.EMPTY_INPUT) {
                    function.done(res);
                    return res;
                }
            }
            // Reached when there is no function keyword or the arrow form was rejected; rolling
            // back also returns the attributes and static already eaten.
            function.rollbackTo();
            return PhpElementTypes.EMPTY_INPUT;
        }

        builder.advanceLexer(); // function

        // A second attribute list and an optional '&' may follow the keyword.
        Attributes.parseAttributesList(builder);
        IsReference.parse(builder);

        // name
        if (!builder.compareAndEat(PhpTokenTypes.IDENTIFIER) && !allowClosure) {
            function.rollbackTo();
            return PhpElementTypes.EMPTY_INPUT;
        }

        if (builder.compareAndEat(PhpTokenTypes.chLPAREN)) {
            // parameter list
            ParameterList.parse(builder, false);
            builder.match(PhpTokenTypes.chRPAREN);
        } else {
            // Without '(' the parameter list is skipped entirely and match is left to report the
            // missing token.
            builder.match(PhpTokenTypes.chLPAREN);
        }

        // The marker opens before the use check and is dropped when the keyword is absent, so a
        // USE_LIST node appears only if use was present.
        PsiBuilder.Marker use = builder.mark();
        // "use" is optional
        if (builder.compareAndEat(PhpTokenTypes.kwUSE)) {
            // "(" [&]$(variable_reference|identifier) {,[&]$(variable_reference|identifier)}* ")"
            if (builder.compareAndEat(PhpTokenTypes.chLPAREN)) {
                // Zero means the list was empty, e.g. 'use ()': the first entry sees ')' and
                // returns EMPTY_INPUT.
                int varsCount = ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, SOFT_VARIABLE_REFERENCE_PARSER_PART, true);
                if (varsCount == 0) {
                    builder.error(PhpParserErrors.expected(PhpTokenTypes.VARIABLE));
                }
                builder.match(PhpTokenTypes.chRPAREN);
            }
            else {
                // A use keyword without '(' still yields a USE_LIST node holding just the keyword.
                builder.error(PhpParserErrors.expected(PhpTokenTypes.chLPAREN));
            }
            use.done(PhpElementTypes.USE_LIST);
        } else {
            use.drop();
        }

        parseReturnType(builder);

        // A missing body brace is left to match, and the FUNCTION node is still completed so
        // parsing continues after it.
        if (builder.compare(PhpTokenTypes.chLBRACE)) {
            StatementList.parseFast(builder);
        } else {
            builder.match(PhpTokenTypes.chLBRACE);
        }

        function.done(PhpStubElementTypes.FUNCTION);
        return PhpStubElementTypes.FUNCTION;
    }

    /**
     * Expects the builder at the fn token. A missing '=>' is fatal only where arrow-function
     * syntax is unsupported, and EMPTY_INPUT then makes parse roll everything back; otherwise the
     * error is recorded and the expression is still parsed, so 'fn($x) $x' yields a FUNCTION node
     * with an expected '=>' error.
     */
    private static IElementType parseShortArrowClosure(PhpPsiBuilder prepareBuilder) {
        prepareBuilder.advanceLexer();
        IsReference.parse(prepareBuilder);
        prepareBuilder.match(PhpTokenTypes.chLPAREN);
        ParameterList.parse(prepareBuilder, false);
        prepareBuilder.match(PhpTokenTypes.chRPAREN);
        parseReturnType(prepareBuilder);
        if (!prepareBuilder.compareAndEat(PhpTokenTypes.opHASH_ARRAY)) {
            if (!prepareBuilder.arrowFunctionSyntaxSupported()) return PhpElementTypes.EMPTY_INPUT;
            prepareBuilder.error(PhpParserErrors.expected(PhpTokenTypes.opHASH_ARRAY));
        }
        IElementType parse = Expression.parse(prepareBuilder);
        // A missing body expression still yields FUNCTION, with the error attached.
        if (parse == PhpElementTypes.EMPTY_INPUT) {
            prepareBuilder.error(PhpParserErrors.expected(PhpBundle.message("expression1")));
        }
        return PhpStubElementTypes.FUNCTION;
    }

    /**
     * The colon is optional; without it nothing is consumed.
     */
    public static void parseReturnType(PhpPsiBuilder builder) {
        if (builder.compareAndEat(PhpTokenTypes.opCOLON)) {
            parseReturnTypeElement(builder);
        }
    }

    /**
     * When no type follows, e.g. 'function f(): {', this reports an error and returns EMPTY_INPUT;
     * otherwise it returns whatever TypeDeclaration produced.
     */
    public static IElementType parseReturnTypeElement(PhpPsiBuilder builder) {
        IElementType type = TypeDeclaration.parseType(builder, PhpElementTypes.RETURN_TYPE);
        if (type == PhpElementTypes.EMPTY_INPUT) {
            builder.error(PhpParserErrors.expected(PhpBundle.message("return.type")));
            return PhpElementTypes.EMPTY_INPUT;
        }
        return type;
    }

    /**
     * Reads one use-list entry: an optional '&' and a variable. A bare identifier is accepted as a
     * CONSTANT_REF with an error, so input like 'use (a)' keeps its shape. Returning EMPTY_INPUT
     * at ')' or on any other token ends the list.
     */
    private static class SoftVariableReferenceParserPart implements ParserPart {
        @Override
        public IElementType parse(PhpPsiBuilder builder) {
            if (builder.compare(PhpTokenTypes.chRPAREN)) {
                return PhpElementTypes.EMPTY_INPUT;
            }

            builder.compareAndEat(PhpTokenTypes.opBIT_AND);
            PsiBuilder.Marker var = builder.mark();
            IElementType result = Variable.parse(builder);
            if (result == PhpStubElementTypes.VARIABLE) {
                var.done(result);
            } else {
                // Rollback undoes anything Variable.parse consumed before the fallback tries an
                // identifier.
                var.rollbackTo();
                builder.error(PhpParserErrors.expected(PhpBundle.message("variable1")));
                PsiBuilder.Marker identifier = builder.mark();
                if (builder.compareAndEat(PhpTokenTypes.IDENTIFIER)) {
                    identifier.done(PhpElementTypes.CONSTANT_REF);
                    result = PhpElementTypes.CONSTANT_REF;
                } else {
                    identifier.drop();
                    return PhpElementTypes.EMPTY_INPUT;
                }
            }
            return result;
        }
    }
}
