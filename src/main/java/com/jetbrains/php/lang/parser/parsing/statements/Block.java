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
 * What the control statements share: a parenthesized condition, and a body that is either one
 * statement or, after ":", a statement list up to a closing keyword.
 */
final class Block {
  private Block() { }

  /**
   * A missing condition is reported, but both parentheses are still matched so parsing continues
   * after ")".
   */
  static void parseCondition(PhpPsiBuilder builder) {
    builder.match(PhpTokenTypes.chLPAREN);
    if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    builder.match(PhpTokenTypes.chRPAREN);
  }

  /**
   * The end of a statement: a semicolon, or a closing tag that stands for one.
   */
  static void parseStatementEnd(PhpPsiBuilder builder) {
    // A closing tag ends the statement, as in "<?php break ?>", and is left unconsumed.
    if (!builder.compare(PhpTokenTypes.PHP_CLOSING_TAG)) {
      builder.match(PhpTokenTypes.opSEMICOLON);
    }
  }

  /**
   * "stmt" or ": stmts endKeyword;"
   */
  static void parseBody(PhpPsiBuilder builder, IElementType endKeyword) {
    // Alternative syntax, as in "if ($a): ... endif;": the list stops at the end keyword, which is
    // then required along with the statement end.
    if (builder.compareAndEat(PhpTokenTypes.opCOLON)) {
      StatementList.parseAccurate(builder, TokenSet.create(endKeyword));
      builder.match(endKeyword);
      parseStatementEnd(builder);
    }
    else {
      Statement.parse(builder);
    }
  }
}
