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
 * DeclareStatement ===> declare ( NAME = Expression {, NAME = Expression} ) ( ; | Statement | : Statements enddeclare ; )
 */
public class DeclareStatement {
  /**
   * One directive: a name, "=", then a value. A missing "=" or value still yields a
   * DECLARE_DIRECTIVE node, so the comma list can carry on after it.
   */
  private static final ParserPart DIRECTIVE = builder -> {
    if (!builder.compare(PhpTokenTypes.IDENTIFIER)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker directive = builder.mark();
    builder.advanceLexer();
    builder.match(PhpTokenTypes.opASGN);
    if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    directive.done(PhpElementTypes.DECLARE_DIRECTIVE);
    return PhpElementTypes.DECLARE_DIRECTIVE;
  };

  public static IElementType parse(PhpPsiBuilder builder) {
    if (!builder.compare(PhpTokenTypes.kwDECLARE)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    builder.match(PhpTokenTypes.chLPAREN);
    // The first directive is parsed here and passed in as the lead item. A count of 0 means no
    // name followed "(".
    if (ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, DIRECTIVE.parse(builder), DIRECTIVE, false) == 0) {
      builder.error(PhpParserErrors.expected(PhpTokenTypes.IDENTIFIER));
    }
    builder.match(PhpTokenTypes.chRPAREN);
    // A semicolon ends a declare with no body, and so does a closing tag, which is left in place.
    // Otherwise a single statement or a ": ... enddeclare ;" block follows.
    if (!builder.compareAndEat(PhpTokenTypes.opSEMICOLON) && !builder.compare(PhpTokenTypes.PHP_CLOSING_TAG)) {
      Block.parseBody(builder, PhpTokenTypes.kwENDDECLARE);
    }
    statement.done(PhpElementTypes.DECLARE);
    return PhpElementTypes.DECLARE;
  }
}
