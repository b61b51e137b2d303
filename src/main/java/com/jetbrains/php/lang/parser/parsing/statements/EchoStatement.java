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
 * EchoStatement ===> echo Expression {, Expression} ;
 * <p>
 * After "&lt;?=" (afterEchoTag) the keyword is absent and the caller owns the ECHO node; the list
 * may then end at the closing tag without a semicolon.
 */
public class EchoStatement {
  private static final ParserPart EXPRESSION = Expression::parse;

  public static IElementType parse(PhpPsiBuilder builder, boolean afterEchoTag) {
    // Stays null after "<?=". In that case no ECHO node is built here, because the caller's marker
    // owns it.
    PsiBuilder.Marker statement = null;
    if (!afterEchoTag) {
      if (!builder.compare(PhpTokenTypes.kwECHO)) return PhpElementTypes.EMPTY_INPUT;
      statement = builder.mark();
      builder.advanceLexer();
    }
    // The first expression is parsed and passed in as the lead item. A count of 0 means nothing
    // followed the keyword or the echo tag.
    int count = ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, EXPRESSION.parse(builder), EXPRESSION, false);
    if (count == 0) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    // The semicolon may be left out before a closing tag. After "<?=" it may also be left out at
    // end of file, which the keyword form does not allow.
    if (!builder.compare(PhpTokenTypes.PHP_CLOSING_TAG) && !(afterEchoTag && builder.eof())) {
      builder.match(PhpTokenTypes.opSEMICOLON);
    }
    if (statement != null) statement.done(PhpElementTypes.ECHO);
    return PhpElementTypes.ECHO;
  }
}
