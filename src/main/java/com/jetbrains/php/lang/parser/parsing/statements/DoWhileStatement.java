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
 * DoWhileStatement ===> do Statement while ( Expression ) ;
 */
public class DoWhileStatement {
  public static IElementType parse(PhpPsiBuilder builder) {
    if (!builder.compare(PhpTokenTypes.kwDO)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    // The body is exactly one statement; several statements need braces, which make them one
    // block.
    Statement.parse(builder);
    builder.match(PhpTokenTypes.kwWHILE);
    Block.parseCondition(builder);
    // Unlike the other loops, the condition comes last here, so the statement end follows it
    // directly.
    Block.parseStatementEnd(builder);
    statement.done(PhpElementTypes.DO_WHILE);
    return PhpElementTypes.DO_WHILE;
  }
}
