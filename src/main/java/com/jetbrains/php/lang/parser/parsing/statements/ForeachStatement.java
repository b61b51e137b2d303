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
 * ForeachStatement ===> foreach ( Expression as [Key =>] [&] Value ) Statement
 *   | foreach ( ... ) : Statements endforeach ;
 * <p>
 * Key and value are variables, accesses, or a list()/[] destructuring for the value.
 */
public class ForeachStatement {
  public static IElementType parse(PhpPsiBuilder builder) {
    if (!builder.compare(PhpTokenTypes.kwFOREACH)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    builder.match(PhpTokenTypes.chLPAREN);
    if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    builder.match(PhpTokenTypes.kwAS);
    // An "&" before the first target is consumed here. A second one is allowed after "=>" for the
    // value.
    builder.compareAndEat(PhpTokenTypes.opBIT_AND);
    // This expression is the value, or the key when "=>" follows. Which one it is shows only after
    // it is parsed.
    if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.expected(PhpBundle.message("variable1")));
    }
    // After "=>" the expression just parsed was the key, and the value follows, again with an
    // optional "&".
    if (builder.compareAndEat(PhpTokenTypes.opHASH_ARRAY)) {
      builder.compareAndEat(PhpTokenTypes.opBIT_AND);
      if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.expected(PhpBundle.message("variable1")));
      }
    }
    builder.match(PhpTokenTypes.chRPAREN);
    Block.parseBody(builder, PhpTokenTypes.kwENDFOREACH);
    statement.done(PhpElementTypes.FOREACH);
    return PhpElementTypes.FOREACH;
  }
}
