package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * "??" (right associative) over the binary operator levels, lowest first:
 * || , && , | , ^ , & , equality , comparison , "." , shifts , + - , * / % , instanceof.
 * Each level is left associative and builds one node per operator.
 */
public class CoalesceExpression {
  /**
   * The index is the level, 0 the lowest precedence; NODES must stay aligned with this array entry
   * by entry.
   */
  private static final TokenSet[] OPERATORS = {
    TokenSet.create(PhpTokenTypes.opOR),
    TokenSet.create(PhpTokenTypes.opAND),
    TokenSet.create(PhpTokenTypes.opBIT_OR),
    TokenSet.create(PhpTokenTypes.opBIT_XOR),
    TokenSet.create(PhpTokenTypes.opBIT_AND),
    TokenSet.create(PhpTokenTypes.opEQUAL, PhpTokenTypes.opNOT_EQUAL, PhpTokenTypes.opIDENTICAL, PhpTokenTypes.opNOT_IDENTICAL,
                    PhpTokenTypes.opSPACESHIP),
    TokenSet.create(PhpTokenTypes.opLESS, PhpTokenTypes.opGREATER, PhpTokenTypes.opLESS_OR_EQUAL, PhpTokenTypes.opGREATER_OR_EQUAL),
    TokenSet.create(PhpTokenTypes.opCONCAT),
    TokenSet.create(PhpTokenTypes.opSHIFT_LEFT, PhpTokenTypes.opSHIFT_RIGHT),
    TokenSet.create(PhpTokenTypes.opPLUS, PhpTokenTypes.opMINUS),
    TokenSet.create(PhpTokenTypes.opMUL, PhpTokenTypes.opDIV, PhpTokenTypes.opREM),
    TokenSet.create(PhpTokenTypes.kwINSTANCEOF),
  };

  /**
   * NODES[i] is the node built for an operator from OPERATORS[i]; both arrays have 12 entries.
   */
  private static final IElementType[] NODES = {
    PhpElementTypes.LOGICAL_EXPRESSION,
    PhpElementTypes.LOGICAL_EXPRESSION,
    PhpElementTypes.BIT_EXPRESSION,
    PhpElementTypes.BIT_EXPRESSION,
    PhpElementTypes.BIT_EXPRESSION,
    PhpElementTypes.EQUALITY_EXPRESSION,
    PhpElementTypes.EQUALITY_EXPRESSION,
    PhpElementTypes.CONCATENATION_EXPRESSION,
    PhpElementTypes.SHIFT_EXPRESSION,
    PhpElementTypes.ADDITIVE_EXPRESSION,
    PhpElementTypes.MULTIPLICATIVE_EXPRESSION,
    PhpElementTypes.INSTANCEOF_EXPRESSION,
  };

  public static IElementType parse(PhpPsiBuilder builder) {
    PsiBuilder.Marker coalesce = builder.mark();
    IElementType result = parseLevel(builder, 0);
    // "??" is looked for only after a left side was parsed.
    if (result != PhpElementTypes.EMPTY_INPUT && builder.compareAndEat(PhpTokenTypes.opCOALESCE)) {
      // the right side is parsed at this same level, which makes "a ?? b ?? c" group to the right
      if (parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
      }
      coalesce.done(PhpElementTypes.COALESCE_EXPRESSION);
      return PhpElementTypes.COALESCE_EXPRESSION;
    }
    coalesce.drop();
    return result;
  }

  private static IElementType parseOperand(PhpPsiBuilder builder, int level) {
    // Operands of a level are parsed at the next level; the last level, instanceof, takes prefix
    // expressions. Example: "*" at level 10 parses its operands at level 11.
    return level + 1 < OPERATORS.length ? parseLevel(builder, level + 1) : PrimaryExpression.parseUnary(builder);
  }

  private static IElementType parseLevel(PhpPsiBuilder builder, int level) {
    // The marker starts before the left operand so each node spans everything to its left.
    PsiBuilder.Marker marker = builder.mark();
    IElementType result = parseOperand(builder, level);
    while (result != PhpElementTypes.EMPTY_INPUT && builder.compare(OPERATORS[level])) {
      boolean isInstanceof = builder.compare(PhpTokenTypes.kwINSTANCEOF);
      builder.advanceLexer();
      IElementType right;
      if (isInstanceof) {
        // the right side names a class, or is an expression that gives one
        right = PrimaryExpression.parseInstanceofClass(builder);
      }
      else {
        // an assignment may stand on the right of a binary operator, as in "$a && $b = 1"
        right = AssignmentExpression.parseWithoutPriority(builder);
        // parseOperand(level) parses the next level, so a same-level operator is left for this
        // loop, which makes "1 - 2 - 3" read as "(1 - 2) - 3".
        if (right == PhpElementTypes.EMPTY_INPUT) right = parseOperand(builder, level);
      }
      if (right == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
      }
      // The node is built even when the right side is missing; precede then opens a new marker at
      // the same start, so in "a + b + c" the second node wraps "a + b".
      marker.done(NODES[level]);
      marker = marker.precede();
      result = NODES[level];
    }
    // Drops the marker left open by the last precede, or the first one when no operator followed.
    marker.drop();
    return result;
  }
}
