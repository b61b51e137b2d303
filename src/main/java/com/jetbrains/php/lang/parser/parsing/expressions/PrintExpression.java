package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * PrintExpression ===> print AssignmentExpression
 *   | TernaryExpression
 */
public class PrintExpression {
  /**
   * Anything not starting with "print" falls through to the ternary level. After "print", the
   * operand is parsed at the assignment level, so in "print $a = 1" the assignment stays inside.
   */
  public static IElementType parse(PhpPsiBuilder builder) {
    if (!builder.compare(PhpTokenTypes.kwPRINT)) {
      return TernaryExpression.parse(builder);
    }
    PsiBuilder.Marker print = builder.mark();
    builder.advanceLexer();
    // A bare "print" still yields a PRINT_EXPRESSION, with an error where the operand should be.
    if (AssignmentExpression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    print.done(PhpElementTypes.PRINT_EXPRESSION);
    return PhpElementTypes.PRINT_EXPRESSION;
  }
}
