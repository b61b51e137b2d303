package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;

/**
 * The assignment level, together with the constructs of the same precedence that PHP lets stand
 * in front of an expression: yield, include/require, throw and print.
 * <pre>
 * AssignmentExpression ===> yield [from] [Expression [=> Expression]]
 *   | (include|include_once|require|require_once) AssignmentExpression
 *   | Assignable AssignmentOperator [&] AssignmentExpression
 *   | ThrowExpression
 * </pre>
 */
public class AssignmentExpression {
  private static final TokenSet INCLUDE_KEYWORDS = TokenSet.create(PhpTokenTypes.kwINCLUDE, PhpTokenTypes.kwINCLUDE_ONCE,
                                                                   PhpTokenTypes.kwREQUIRE, PhpTokenTypes.kwREQUIRE_ONCE);
  /**
   * Node types that may stand left of an assignment operator.
   */
  private static final TokenSet ASSIGNABLE_RESULTS = TokenSet.orSet(PhpElementTypes.ASSIGNABLE, TokenSet.create(
    PhpElementTypes.ARRAY_CREATION_EXPRESSION, PhpElementTypes.FIELD_REFERENCE, PhpElementTypes.METHOD_REFERENCE,
    PhpElementTypes.FUNCTION_CALL));

  public static IElementType parse(PhpPsiBuilder builder) {
    // yield and the include keywords are checked before an assignment is tried.
    if (builder.compare(PhpTokenTypes.kwYIELD)) {
      return parseYield(builder);
    }
    if (builder.compare(INCLUDE_KEYWORDS)) {
      PsiBuilder.Marker include = builder.mark();
      builder.advanceLexer();
      // The operand is parsed at this level, so it may itself be an assignment or another include.
      if (parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
      }
      include.done(PhpStubElementTypes.INCLUDE_EXPRESSION);
      return PhpStubElementTypes.INCLUDE_EXPRESSION;
    }
    IElementType result = parseWithoutPriority(builder);
    if (result != PhpElementTypes.EMPTY_INPUT) {
      return result;
    }
    // Tried last; its result, EMPTY_INPUT included, goes back to the caller.
    return ThrowExpression.parse(builder);
  }

  /**
   * Parses "target op value" when an assignable target and an assignment operator start here;
   * otherwise restores the position and returns EMPTY_INPUT.
   */
  public static IElementType parseWithoutPriority(PhpPsiBuilder builder) {
    PsiBuilder.Marker assignment = builder.mark();
    // Speculative: when no assignment follows, the rollback undoes this parse and the caller
    // parses the operand again.
    IElementType target = PrimaryExpression.parsePostfix(builder);
    if (!ASSIGNABLE_RESULTS.contains(target) || !builder.compare(PhpTokenTypes.tsASGN_OPS)) {
      assignment.rollbackTo();
      return PhpElementTypes.EMPTY_INPUT;
    }
    boolean plain = builder.compare(PhpTokenTypes.opASGN);
    builder.advanceLexer();
    if (plain) {
      // "=&" assigns by reference; after a compound operator an "&" is not eaten here.
      builder.compareAndEat(PhpTokenTypes.opBIT_AND);
    }
    // The right side recurses, so "$a = $b = 1" groups to the right.
    if (parse(builder) == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    // Example: "$a += 1" gives SELF_ASSIGNMENT_EXPRESSION, "[$a, $b] = $c"
    // MULTIASSIGNMENT_EXPRESSION, "$a = 1" ASSIGNMENT_EXPRESSION.
    IElementType type = !plain ? PhpElementTypes.SELF_ASSIGNMENT_EXPRESSION
                               : target == PhpElementTypes.ARRAY_CREATION_EXPRESSION ? PhpElementTypes.MULTIASSIGNMENT_EXPRESSION
                                                                                     : PhpElementTypes.ASSIGNMENT_EXPRESSION;
    assignment.done(type);
    return type;
  }

  private static IElementType parseYield(PhpPsiBuilder builder) {
    PsiBuilder.Marker yield = builder.mark();
    builder.advanceLexer();
    // "from" comes as an identifier and is compared ignoring case.
    if (builder.compare(PhpTokenTypes.IDENTIFIER) && "from".equalsIgnoreCase(builder.getTokenText())) {
      builder.advanceLexer();
      if (parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
      }
    }
    else if (parse(builder) != PhpElementTypes.EMPTY_INPUT && builder.compareAndEat(PhpTokenTypes.opHASH_ARRAY)) {
      // Reached only after a value and "=>", so in "yield $k => $v" the first expression is the
      // key.
      if (parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
      }
    }
    // A bare "yield" with no value still builds a YIELD node.
    yield.done(PhpElementTypes.YIELD);
    return PhpElementTypes.YIELD;
  }
}
