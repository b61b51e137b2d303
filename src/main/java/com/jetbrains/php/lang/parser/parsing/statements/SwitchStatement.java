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
 * SwitchStatement ===> switch ( Expression ) { {Case} } | switch ( Expression ) : {Case} endswitch ;
 * Case ===> case Expression (:|;) Statements | default (:|;) Statements
 */
public class SwitchStatement {
  /**
   * A case body stops at the next case or default, or at either form's closer, so the bodies never
   * nest.
   */
  private static final TokenSet CASE_STOPS = TokenSet.create(PhpTokenTypes.kwCASE, PhpTokenTypes.kwDEFAULT, PhpTokenTypes.chRBRACE,
                                                             PhpTokenTypes.kwENDSWITCH);
  /**
   * A case label may end with ";" as well as ":".
   */
  private static final TokenSet CASE_END = TokenSet.create(PhpTokenTypes.opCOLON, PhpTokenTypes.opSEMICOLON);

  public static IElementType parse(PhpPsiBuilder builder) {
    if (!builder.compare(PhpTokenTypes.kwSWITCH)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    Block.parseCondition(builder);
    // A colon selects ": ... endswitch ;". Otherwise "{" is expected, and it is matched even when
    // missing so that the cases still parse.
    boolean alternative = builder.compareAndEat(PhpTokenTypes.opCOLON);
    if (!alternative) builder.match(PhpTokenTypes.chLBRACE);
    while (builder.compare(PhpTokenTypes.kwCASE) || builder.compare(PhpTokenTypes.kwDEFAULT)) {
      PsiBuilder.Marker caseBranch = builder.mark();
      // The kind is read before advanceLexer, because after it the keyword is no longer the
      // current token.
      boolean isDefault = builder.compare(PhpTokenTypes.kwDEFAULT);
      builder.advanceLexer();
      // default takes no expression. A case without one gets an error, but its node is still
      // built.
      if (!isDefault && Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
      }
      builder.match(CASE_END);
      StatementList.parseAccurate(builder, CASE_STOPS);
      caseBranch.done(isDefault ? PhpElementTypes.CASE_DEFAULT : PhpElementTypes.CASE);
    }
    // Only the colon form needs "endswitch" and a statement end; the braced form ends at "}".
    if (alternative) {
      builder.match(PhpTokenTypes.kwENDSWITCH);
      Block.parseStatementEnd(builder);
    }
    else {
      builder.match(PhpTokenTypes.chRBRACE);
    }
    statement.done(PhpElementTypes.SWITCH);
    return PhpElementTypes.SWITCH;
  }
}
