package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

/**
 * The operators of the unary expressions that {@link PrimaryExpression} parses.
 */
public final class UnaryExpression {
  /** The operators that write to their operand: ++ and --, before or after it. */
  public static final TokenSet INC_DEC_OPERATORS = TokenSet.create(PhpTokenTypes.opINCREMENT, PhpTokenTypes.opDECREMENT);

  /**
   * Holds only constants, so it is never instantiated.
   */
  private UnaryExpression() {
  }
}
