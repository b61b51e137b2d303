package com.jetbrains.php.lang.parser.parsing.expressions.logical;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.expressions.AssignmentExpression;

/**
 * The lowest precedence levels: "or", then "xor", then "and", each left associative, over the
 * assignment level.
 * <pre>
 * LiteralOrExpression  ===> LiteralXorExpression { or LiteralXorExpression }
 * LiteralXorExpression ===> LiteralAndExpression { xor LiteralAndExpression }
 * LiteralAndExpression ===> AssignmentExpression { and AssignmentExpression }
 * </pre>
 */
public class LiteralOrExpression {

  public static IElementType parse(PhpPsiBuilder builder) {
    return parseLevel(builder, 0);
  }

  private static IElementType parseOperand(PhpPsiBuilder builder, int level) {
    // Level 0 is "or", 1 is "xor" and 2 is "and"; only the "and" level parses its operands as
    // assignments.
    return level == 2 ? AssignmentExpression.parse(builder) : parseLevel(builder, level + 1);
  }

  private static IElementType operator(int level) {
    return level == 0 ? PhpTokenTypes.opLIT_OR : level == 1 ? PhpTokenTypes.opLIT_XOR : PhpTokenTypes.opLIT_AND;
  }

  /**
   * Left associative: after each operator the completed node is preceded by a fresh marker, so "a
   * or b or c" nests as ((a or b) or c).
   */
  private static IElementType parseLevel(PhpPsiBuilder builder, int level) {
    PsiBuilder.Marker marker = builder.mark();
    IElementType result = parseOperand(builder, level);
    // A missing left operand leaves nothing to combine, so the operator is left for the caller.
    while (result != PhpElementTypes.EMPTY_INPUT && builder.compareAndEat(operator(level))) {
      // A missing right operand is reported, but the node is still completed.
      if (parseOperand(builder, level) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
      }
      marker.done(PhpElementTypes.LITERAL_LOGICAL_EXPRESSION);
      marker = marker.precede();
      result = PhpElementTypes.LITERAL_LOGICAL_EXPRESSION;
    }
    // Drops the spare marker left by precede, or the first marker when no operator followed, so a
    // lone operand adds no node.
    marker.drop();
    return result;
  }
}
