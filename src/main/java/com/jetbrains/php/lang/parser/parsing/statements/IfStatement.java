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
 * IfStatement ===> if (Expression) Statement {elseif (Expression) Statement} [else Statement]
 *   | if (Expression): Statements {elseif (Expression): Statements} [else: Statements] endif ;
 * <p>
 * "else if" in the braced form is an ELSE holding another IF.
 */
public class IfStatement {
  /**
   * In the colon form each branch's statement list stops at the next elseif, else or endif. This
   * keeps each list inside its own branch node.
   */
  private static final TokenSet ALT_STOPS = TokenSet.create(PhpTokenTypes.kwELSEIF, PhpTokenTypes.kwELSE, PhpTokenTypes.kwENDIF);

  public static IElementType parse(PhpPsiBuilder builder) {
    if (!builder.compare(PhpTokenTypes.kwIF)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    Block.parseCondition(builder);
    // The colon right after the first condition picks the form for the whole statement. The elseif
    // and else branches below then require colons and the final endif.
    if (builder.compareAndEat(PhpTokenTypes.opCOLON)) {
      StatementList.parseAccurate(builder, ALT_STOPS);
      while (builder.compare(PhpTokenTypes.kwELSEIF)) {
        PsiBuilder.Marker elseIf = builder.mark();
        builder.advanceLexer();
        Block.parseCondition(builder);
        builder.match(PhpTokenTypes.opCOLON);
        StatementList.parseAccurate(builder, ALT_STOPS);
        elseIf.done(PhpElementTypes.ELSE_IF);
      }
      if (builder.compare(PhpTokenTypes.kwELSE)) {
        PsiBuilder.Marker elseBranch = builder.mark();
        builder.advanceLexer();
        builder.match(PhpTokenTypes.opCOLON);
        // After else only endif may close the list, so a stray elseif is not taken as a new
        // branch.
        StatementList.parseAccurate(builder, TokenSet.create(PhpTokenTypes.kwENDIF));
        elseBranch.done(PhpElementTypes.ELSE);
      }
      builder.match(PhpTokenTypes.kwENDIF);
      Block.parseStatementEnd(builder);
    }
    else {
      // The ELSE_IF and ELSE markers open while the IF marker is still open, so they become its
      // children.
      Statement.parse(builder);
      while (builder.compare(PhpTokenTypes.kwELSEIF)) {
        PsiBuilder.Marker elseIf = builder.mark();
        builder.advanceLexer();
        Block.parseCondition(builder);
        Statement.parse(builder);
        elseIf.done(PhpElementTypes.ELSE_IF);
      }
      if (builder.compare(PhpTokenTypes.kwELSE)) {
        PsiBuilder.Marker elseBranch = builder.mark();
        builder.advanceLexer();
        Statement.parse(builder);
        elseBranch.done(PhpElementTypes.ELSE);
      }
    }
    // Every branch marker is done before this point, so the IF node spans all branches and any
    // trailing "endif ;".
    statement.done(PhpElementTypes.IF);
    return PhpElementTypes.IF;
  }
}
