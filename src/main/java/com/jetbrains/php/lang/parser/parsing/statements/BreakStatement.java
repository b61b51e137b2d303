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
 * BreakStatement ===> break [Expression] ;
 */
public class BreakStatement {
  public static IElementType parse(PhpPsiBuilder builder) {
    if (!builder.compare(PhpTokenTypes.kwBREAK)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    // The level expression, as in "break 2;", is parsed only when the statement does not end right
    // away.
    if (!builder.compare(PhpTokenTypes.opSEMICOLON) && !builder.compare(PhpTokenTypes.PHP_CLOSING_TAG)) {
      Expression.parse(builder);
    }
    // A closing tag is accepted in place of ";".
    Block.parseStatementEnd(builder);
    statement.done(PhpElementTypes.BREAK);
    return PhpElementTypes.BREAK;
  }
}
