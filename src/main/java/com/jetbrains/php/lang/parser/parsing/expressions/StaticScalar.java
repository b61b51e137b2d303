/*
 * Parses a PHP constant scalar expression into PSI nodes. It tries a class-constant form first. If
 * that fails it tries, in order, a signed value, an array literal in `array(...)` or `[...]` form,
 * a namespaced constant name, and finally a number, quoted string or heredoc literal. One marker
 * taken at entry is completed with the recognized type, dropped when an inner parser built its own
 * node, or rolled back when nothing matched, so a failed parse returns EMPTY_INPUT with the lexer
 * where it started.
 */
package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.Namespace;
import com.jetbrains.php.lang.parser.parsing.classes.StaticClassConstant;
import com.jetbrains.php.lang.parser.parsing.expressions.primary.Array;
import com.jetbrains.php.lang.parser.parsing.expressions.primary.Scalar;

public class StaticScalar
{

    /**
     * Opening-quote tokens; parseCommonScalar checks the current token against this set to decide
     * that a string literal begins.
     */
    public final static TokenSet STRING_START = TokenSet.create(PhpTokenTypes.chLSINGLE_QUOTE, PhpTokenTypes.chLDOUBLE_QUOTE);
    public final static TokenSet STRING_BODY = TokenSet.create(PhpTokenTypes.STRING_LITERAL, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE, PhpTokenTypes.STRING_NEW_LINE);

    public final static TokenSet STRING_END = TokenSet.create(PhpTokenTypes.chRSINGLE_QUOTE, PhpTokenTypes.chRDOUBLE_QUOTE);

	 /**
	  * Returns the element type that was built, or EMPTY_INPUT after rolling back every token
	  * consumed by the attempts below.
	  */
	 public static IElementType parse(PhpPsiBuilder builder)
	 {

        final PsiBuilder.Marker static_scalar = builder.mark();
	     IElementType result;
	     result = StaticClassConstant.parse(builder);

        if (result == PhpElementTypes.EMPTY_INPUT) {
            // The sign is consumed and the operand parsed recursively, so "-1" or "+-2" becomes
            // STATIC_SCALAR wrapping the inner node; the recursive result is not inspected, so the
            // outer node is completed either way.
            if(builder.compareAndEat(PhpTokenTypes.opPLUS) || builder.compareAndEat(PhpTokenTypes.opMINUS)) {
 	            StaticScalar.parse(builder);
                static_scalar.done(PhpElementTypes.STATIC_SCALAR);
                result = PhpElementTypes.STATIC_SCALAR;
 	        } else if(builder.compare(PhpTokenTypes.kwARRAY) || builder.compare(PhpTokenTypes.chLBRACKET)) {
                // isArray remembers which opener was seen, so `array(` must be closed by ')' and
                // `[` by ']'.
                boolean isArray = builder.compareAndEat(PhpTokenTypes.kwARRAY);

                if(isArray) {
                    builder.match(PhpTokenTypes.chLPAREN);
 	            } else {
                    builder.match(PhpTokenTypes.chLBRACKET);
 	            }

                StaticArrayPairList.parse(builder);

                if(isArray) {
                    builder.match(PhpTokenTypes.chRPAREN);
 	            } else {
                    builder.match(PhpTokenTypes.chRBRACKET);
 	            }

                static_scalar.done(PhpElementTypes.ARRAY_CREATION_EXPRESSION);
                result = PhpElementTypes.ARRAY_CREATION_EXPRESSION;
 	        } else if(parseConstantReference(builder)) {
                static_scalar.done(PhpElementTypes.CONSTANT_REF);
                result = PhpElementTypes.CONSTANT_REF;
 	        } else {
                result = parseCommonScalar(builder);

                // parseCommonScalar builds its own marker, so the outer one is dropped to avoid an
                // extra wrapper; on EMPTY_INPUT it is kept for the rollback below.
                if (result != PhpElementTypes.EMPTY_INPUT) {
                    static_scalar.drop();
 	            }
 	        }
 	    } else {
            // StaticClassConstant produced a non-empty result, so the outer marker is not needed.
            static_scalar.drop();
 	    }

        // Rolling back also undoes tokens a failed parseConstantReference may have consumed, for
        // example a namespace prefix with no identifier after it.
        if (result == PhpElementTypes.EMPTY_INPUT) {
            static_scalar.rollbackTo();
 	    }

 	    return result;
 	}

	/**
	 * True only when a namespace reference parses (non-null) and an identifier follows it; on
	 * false, any tokens the namespace parse consumed stay consumed, and the caller's rollback
	 * restores them.
	 */
	public static boolean parseConstantReference(PhpPsiBuilder builder) {
		if (Namespace.parseReference(builder) != null && builder.compareAndEat(PhpTokenTypes.IDENTIFIER)) {
			return true;
		}
		return false;
	}

    /**
     * Handles literal scalars: a number token becomes NUMBER but returns COMMON_SCALAR, a quoted
     * string may be extended by dereference or call, and a heredoc becomes HEREDOC; any other
     * token yields EMPTY_INPUT without consuming anything.
     */
    public static IElementType parseCommonScalar(PhpPsiBuilder builder) {
        // Both single-quote and double-quote openers are accepted.
        if (builder.compare(PhpTokenTypes.tsNUMBERS) || builder.compare(STRING_START)) {
            final PsiBuilder.Marker scalar = builder.mark();
            final IElementType type = builder.getTokenType();
            if (PhpTokenTypes.tsNUMBERS.contains(type)) {
                builder.advanceLexer();
                scalar.done(PhpElementTypes.NUMBER);
                return PhpElementTypes.COMMON_SCALAR;
            }

            // The string node is closed first and its marker passed on, so
            // tryParsingArrayDerefOrFunctionCall can wrap it; its return value becomes this
            // method's result.
            scalar.done(Scalar.parseStringLiteral(builder));
            return Array.tryParsingArrayDerefOrFunctionCall(builder, PhpElementTypes.STRING, scalar);
        } else if (builder.compare(PhpTokenTypes.HEREDOC_START)) {
			final PsiBuilder.Marker marker = builder.mark();
			String identifier = builder.getTokenText();
			builder.advanceLexer();
			// The heredoc start token's text must end with a newline; otherwise an error is
			// recorded but parsing continues, and the null check covers a missing token text.
			if (identifier == null || !identifier.endsWith("\n")) {
				builder.error(PhpParserErrors.expected(PhpBundle.message("line.separator")));
			}
			// Contents are optional, so an empty heredoc is accepted, while the end token is
			// required by match.
			builder.compareAndEat(PhpTokenTypes.HEREDOC_CONTENTS);
			builder.match(PhpTokenTypes.HEREDOC_END);
			marker.done(PhpElementTypes.HEREDOC);
			return PhpElementTypes.HEREDOC;
		}
		return PhpElementTypes.EMPTY_INPUT;
	}
}
