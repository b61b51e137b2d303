/*
 * Parses a PHP conditional expression whose condition is a coalesce expression. After '?', the
 * middle operand is parsed but its result is ignored, which admits the short form `a ?: b`. The
 * else branch tries an assignment expression first and falls back to LiteralOrExpression. Each
 * completed ternary is preceded by a spare marker, so a further '?' turns the finished ternary
 * into the condition of a new one: `a ? b : c ? d : e` nests as `(a ? b : c) ? d : e`.
 */
package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.expressions.logical.LiteralOrExpression;

/**
 Ternary expressions:
 Ternary ===> Coalesce QUEST Expression COLON Expression [QUEST Expression COLON Expression]...
 **/
public class TernaryExpression {
  public static IElementType parse(PhpPsiBuilder builder) {
      IElementType result;
      final PsiBuilder.Marker m = builder.mark();
      result = CoalesceExpression.parse(builder);
      // With an empty condition or no '?', the marker is dropped and the coalesce result is
      // returned unchanged.
      if (result != PhpElementTypes.EMPTY_INPUT && builder.compareAndEat(PhpTokenTypes.opQUEST)) {
          LiteralOrExpression.parse(builder);

          builder.match(PhpTokenTypes.opCOLON);
          result = AssignmentExpression.parseWithoutPriority(builder);
          // A literal or expression is accepted when no assignment expression parsed; if both are
          // empty an error is recorded, but the ternary node is still completed.
          if (result == PhpElementTypes.EMPTY_INPUT) {
              result = LiteralOrExpression.parse(builder);
          }

          if (result == PhpElementTypes.EMPTY_INPUT) {
              builder.error(PhpParserErrors.getExpressionExpectedMessage());
 	        }

          // precede must run before done: it opens extM at the same start as m, so extM can
          // enclose the finished ternary if another '?' follows.
          PsiBuilder.Marker extM = m.precede();
          m.done(PhpElementTypes.TERNARY_EXPRESSION);
          result = PhpElementTypes.TERNARY_EXPRESSION;

          if (builder.compareAndEat(PhpTokenTypes.opQUEST)) {
              subParse(builder, extM);
          } else {
              extM.drop();
 	        }
 	    } else {
 	       m.drop();
 	    }

       return result;
    }

  /**
   * Continues a chain after a '?' has been consumed; m is the marker that will become the new
   * ternary enclosing the previous one, and recursion handles each further '?'.
   */
  private static IElementType subParse(PhpPsiBuilder builder, PsiBuilder.Marker m) {
        IElementType result;
        LiteralOrExpression.parse(builder);
        builder.match(PhpTokenTypes.opCOLON);
        result = AssignmentExpression.parseWithoutPriority(builder);
        if (result == PhpElementTypes.EMPTY_INPUT) {
             result = LiteralOrExpression.parse(builder);
        }
        if (result == PhpElementTypes.EMPTY_INPUT) {
             builder.error(PhpParserErrors.getExpressionExpectedMessage());
        }
        // Same precede-then-done step as in parse, keeping one spare enclosing marker open for the
        // next link.
        PsiBuilder.Marker extM = m.precede();
        m.done(PhpElementTypes.TERNARY_EXPRESSION);

        if (builder.compareAndEat(PhpTokenTypes.opQUEST)) {
            subParse(builder, extM);
        } else {
           extM.drop();
        }

        return PhpElementTypes.TERNARY_EXPRESSION;
  }
}
