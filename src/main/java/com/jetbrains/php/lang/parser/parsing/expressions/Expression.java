/*
 * Delegates expression parsing to LiteralOrExpression and returns its element type, which callers
 * compare against EMPTY_INPUT.
 */
package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.expressions.logical.LiteralOrExpression;

/**
 * @see LiteralOrExpression#parse(PhpPsiBuilder)
 */
public class Expression {

  public static IElementType parse(PhpPsiBuilder builder) {
    return LiteralOrExpression.parse(builder);
  }
}
