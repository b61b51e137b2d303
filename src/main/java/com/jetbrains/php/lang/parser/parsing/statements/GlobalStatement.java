package com.jetbrains.php.lang.parser.parsing.statements;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.ParserPart;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.Statement;
import com.jetbrains.php.lang.parser.parsing.StatementList;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

/**
 * GlobalStatement ===> global Variable {, Variable} ;
 */
public class GlobalStatement {
  /**
   * Accepts only a token starting with a variable or "$". Any other token returns EMPTY_INPUT
   * without consuming, which ends the list.
   */
  private static final ParserPart VARIABLE = builder -> {
    if (!builder.compare(PhpTokenTypes.VARIABLE) && !builder.compare(PhpTokenTypes.DOLLAR)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker variable = builder.mark();
    IElementType type = com.jetbrains.php.lang.parser.parsing.calls.Variable.parseVariableWithoutObjects(builder);
    // The node gets whatever element type the variable parser reports, and that type is returned
    // to the list helper.
    variable.done(type);
    return type;
  };

  public static IElementType parse(PhpPsiBuilder builder) {
    if (!builder.compare(PhpTokenTypes.kwGLOBAL)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    // A count of 0 means no variable followed "global"; the GLOBAL node is still completed.
    if (ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, VARIABLE.parse(builder), VARIABLE, false) == 0) {
      builder.error(PhpParserErrors.expected(PhpBundle.message("variable1")));
    }
    Block.parseStatementEnd(builder);
    statement.done(PhpElementTypes.GLOBAL);
    return PhpElementTypes.GLOBAL;
  }
}
