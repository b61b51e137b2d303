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
 * ForStatement ===> for ( [Expressions] ; [Expressions] ; [Expressions] ) Statement
 *   | for ( ... ) : Statements endfor ;
 */
public class ForStatement {
  private static final ParserPart EXPRESSION = Expression::parse;

  public static IElementType parse(PhpPsiBuilder builder) {
    if (!builder.compare(PhpTokenTypes.kwFOR)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    builder.match(PhpTokenTypes.chLPAREN);
    // Any of the three clauses may be empty: the helper then gets EMPTY_INPUT as its lead, and the
    // count is ignored. So "for (;;)" adds no error here.
    ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, EXPRESSION.parse(builder), EXPRESSION, false);
    // The two semicolons and the ")" are matched in fixed order even when a clause is empty, so
    // the clauses never shift places.
    builder.match(PhpTokenTypes.opSEMICOLON);
    ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, EXPRESSION.parse(builder), EXPRESSION, false);
    builder.match(PhpTokenTypes.opSEMICOLON);
    ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, EXPRESSION.parse(builder), EXPRESSION, false);
    builder.match(PhpTokenTypes.chRPAREN);
    // Takes either one statement or the ": ... endfor ;" form.
    Block.parseBody(builder, PhpTokenTypes.kwENDFOR);
    statement.done(PhpElementTypes.FOR);
    return PhpElementTypes.FOR;
  }
}
