/*
 * Parses one PHP statement at the builder's current position and returns the element type it
 * built, or EMPTY_INPUT when nothing matched. parse tries its cases in a fixed order: a braced
 * block, which is only skipped via StatementList.parseFast; a closing-tag or HTML run; a lone
 * semicolon; the forms chosen by parseStatementByKeyword; and finally an expression statement.
 * parseStatementByKeyword first tries a goto label and a const declaration, then dispatches on the
 * leading keyword to the per-statement parsers. All methods share one PhpPsiBuilder, so each
 * attempt must close, drop or roll back its marker before the next case is tried.
 */
package com.jetbrains.php.lang.parser.parsing;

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
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;
import com.jetbrains.php.lang.parser.parsing.statements.BreakStatement;
import com.jetbrains.php.lang.parser.parsing.statements.ContinueStatement;
import com.jetbrains.php.lang.parser.parsing.statements.DeclareStatement;
import com.jetbrains.php.lang.parser.parsing.statements.DoWhileStatement;
import com.jetbrains.php.lang.parser.parsing.statements.EchoStatement;
import com.jetbrains.php.lang.parser.parsing.statements.ForStatement;
import com.jetbrains.php.lang.parser.parsing.statements.ForeachStatement;
import com.jetbrains.php.lang.parser.parsing.statements.GlobalStatement;
import com.jetbrains.php.lang.parser.parsing.statements.GotoStatement;
import com.jetbrains.php.lang.parser.parsing.statements.IfStatement;
import com.jetbrains.php.lang.parser.parsing.statements.ReturnStatement;
import com.jetbrains.php.lang.parser.parsing.statements.StaticStatement;
import com.jetbrains.php.lang.parser.parsing.statements.SwitchStatement;
import com.jetbrains.php.lang.parser.parsing.statements.ThrowStatement;
import com.jetbrains.php.lang.parser.parsing.statements.TryStatement;
import com.jetbrains.php.lang.parser.parsing.statements.UnsetStatement;
import com.jetbrains.php.lang.parser.parsing.statements.WhileStatement;

import org.jetbrains.annotations.NotNull;

public class Statement {

  /**
   * Tokens that show the parser has left PHP code: a closing tag or raw HTML text. parseHTML
   * checks for either one.
   */
  private static final TokenSet HTML___PHP_CLOSING_TAG = TokenSet.create(
    PhpTokenTypes.HTML, PhpTokenTypes.PHP_CLOSING_TAG);

  /**
   * Parses one `NAME = expr` entry of a const list into a CONST node. If the current token is not
   * an identifier, it returns EMPTY_INPUT without consuming anything, which tells the list helper
   * that no further entry follows. When the initializer is missing, an error is recorded but the
   * CONST node is still completed.
   */
  private static final ParserPart CONSTANT_PART = new ParserPart() {
    @Override
    public IElementType parse(final PhpPsiBuilder builder) {
      if (!builder.compare(PhpTokenTypes.IDENTIFIER)) return PhpElementTypes.EMPTY_INPUT;
      final PsiBuilder.Marker constant = builder.mark();
      builder.match(PhpTokenTypes.IDENTIFIER);
      builder.match(PhpTokenTypes.opASGN);
      final IElementType result = Expression.parse(builder);
      if (result == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.expected(PhpBundle.message("initializer")));
      }
      constant.done(PhpStubElementTypes.CONST);
      return PhpStubElementTypes.CONST;
    }
  };

  /**
   * Tokens that can follow `static` when it begins a static closure or arrow function rather than
   * a static variable declaration.
   */
  @NotNull
  private static final TokenSet FUNCTION_KEYWORDS = TokenSet.create(PhpTokenTypes.kwFN, PhpTokenTypes.kwFUNCTION);

  /**
   * Case order matters: a `{` must be seen before any keyword, and the expression fallback runs
   * only after every keyword form has returned EMPTY_INPUT. For example, `foo();` matches no
   * keyword, so Expression.parse consumes `foo()` and the semicolon is then matched inside a
   * STATEMENT node.
   */
  public static IElementType parse(final PhpPsiBuilder builder) {
    // Basics:

    if (builder.compare(PhpTokenTypes.chLBRACE)) {  // block of statements
      // The block's contents are not parsed here; parseFast only balances braces and folds the
      // whole block into one lazy GROUP_STATEMENT leaf.
      StatementList.parseFast(builder);

      return PhpElementTypes.GROUP_STATEMENT;
    }

    if (parseHTML(builder)) {
      return PhpElementTypes.HTML;
    }

    // A bare `;` becomes a STATEMENT node that holds only the semicolon.
    if (builder.compare(PhpTokenTypes.opSEMICOLON)) {  // empty statement
      PsiBuilder.Marker statement = builder.mark();
      builder.advanceLexer();
      statement.done(PhpElementTypes.STATEMENT);
      return PhpElementTypes.STATEMENT;
    }

    IElementType result = parseStatementByKeyword(builder);

    if (result == PhpElementTypes.EMPTY_INPUT) {
      // Expression statement:
      PsiBuilder.Marker statement = builder.mark();
      result = Expression.parse(builder);
      if (result != PhpElementTypes.EMPTY_INPUT) {
        // A closing tag ends a PHP statement, so `<?php foo() ?>` is accepted without a semicolon.
        if (builder.getTokenType() != PhpTokenTypes.PHP_CLOSING_TAG) {
          builder.match(PhpTokenTypes.opSEMICOLON);
        }
        statement.done(PhpElementTypes.STATEMENT);
      }
      else {
        // Dropping the marker leaves no empty node behind. The result stays EMPTY_INPUT, so the
        // caller knows nothing was consumed and can advance past the token.
        statement.drop();
        builder.error(PhpBundle.message("parsing.error.statement.expected"));
      }
    }

    return result;
  }

  /**
   * Eats an optional `?>` and wraps any following HTML text in an HTML node, then re-enters PHP: a
   * `<?php` tag is skipped, while `<?=` is parsed as an echo wrapped in ECHO. It returns true
   * whenever it starts on a closing tag or HTML, even if no HTML text follows. For example,
   * `?>text<?= $x ?>` yields an HTML node for `text` and an ECHO node for `$x`.
   */
  public static boolean parseHTML(PhpPsiBuilder builder) {
    if (builder.compare(HTML___PHP_CLOSING_TAG)) {
      builder.compareAndEat(PhpTokenTypes.PHP_CLOSING_TAG);
      PsiBuilder.Marker html = builder.mark();
      if (builder.compareAndEat(PhpTokenTypes.HTML)) {
        html.done(PhpElementTypes.HTML);
      }
      else {
        html.drop();
      }

      if (builder.compare(PhpTokenTypes.PHP_OPENING_TAG)) {
        builder.advanceLexer();
      }
      else if (builder.compareAndEat(PhpTokenTypes.PHP_ECHO_OPENING_TAG)) {
        PsiBuilder.Marker echo = builder.mark();
        EchoStatement.parse(builder, true);
        echo.done(PhpElementTypes.ECHO);
      }
      return true;
    }
    return false;
  }

  private static IElementType parseStatementByKeyword(PhpPsiBuilder builder) {
    // Labels and const declarations begin with an identifier or attributes rather than a statement
    // keyword, so they are tried before the tsSTATEMENT_FIRST_TOKENS check rejects the token.
    if (tryToParseLabel(builder)) {
      return PhpElementTypes.GOTO_LABEL;
    }

    final IElementType constResult = parseConst(builder);

    if (constResult != PhpElementTypes.EMPTY_INPUT) {
      return constResult;
    }

    if (!builder.compare(PhpTokenTypes.tsSTATEMENT_FIRST_TOKENS)) {
      return PhpElementTypes.EMPTY_INPUT;
    }

    IElementType result;

    if (builder.compare(PhpTokenTypes.kwIF)) {
      result = IfStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwWHILE)) {
      result = WhileStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwDO)) {
      result = DoWhileStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwFOR)) {
      result = ForStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwSWITCH)) {
      result = SwitchStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwBREAK)) {
      result = BreakStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwCONTINUE)) {
      result = ContinueStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwRETURN)) {
      result = ReturnStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwGLOBAL)) {
      result = GlobalStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwSTATIC) && !FUNCTION_KEYWORDS.contains(builder.lookAhead())) {
      result = StaticStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwECHO)) {
      result = EchoStatement.parse(builder, false);
    }
    else if (builder.compare(PhpTokenTypes.kwUNSET)) {
      result = UnsetStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwFOREACH)) {
      result = ForeachStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwDECLARE)) {
      result = DeclareStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwTRY)) {
      result = TryStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwTHROW)) {
      result = ThrowStatement.parse(builder);
    }
    else if (builder.compare(PhpTokenTypes.kwGOTO)) {
      result = GotoStatement.parse(builder);
    }
    else {
      result = PhpElementTypes.EMPTY_INPUT;
    }

    return result;
  }

  /**
   * Needs the two-token pattern `name:`. Without the colon, the rollback restores the identifier
   * so it can be reparsed as an expression such as a constant or a call.
   */
  private static boolean tryToParseLabel(final PhpPsiBuilder builder) {
    final PsiBuilder.Marker label = builder.mark();

    if (builder.compare(PhpTokenTypes.IDENTIFIER)) {
      builder.advanceLexer();
      if (builder.compareAndEat(PhpTokenTypes.opCOLON)) {
        label.done(PhpElementTypes.GOTO_LABEL);
        return true;
      }
    }

    label.rollbackTo();
    return false;
  }

  /**
   * Parses a const declaration, optionally preceded by attributes
   */
  private static IElementType parseConst(final PhpPsiBuilder builder) {
    // Attributes are parsed inside this marker, so the rollback also discards them when no `const`
    // follows. That lets the same attributes be reparsed by whatever construct they actually
    // precede.
    final PsiBuilder.Marker constants = builder.mark();

    //attributes
    Attributes.parseAttributesList(builder);

    if (!builder.compare(PhpTokenTypes.kwCONST)) {
      constants.rollbackTo();
      return PhpElementTypes.EMPTY_INPUT;
    }

    builder.advanceLexer(); // const token

    // The first entry is parsed eagerly and passed in as the lead element, and the helper then
    // uses CONSTANT_PART for each further comma-separated entry. For example, `const A = 1, B =
    // 2;` gives one CONSTANTS node with two CONST children.
    ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, CONSTANT_PART.parse(builder), CONSTANT_PART, false);
    // As with expression statements, the semicolon may be left out when a closing tag follows.
    if (!builder.compare(PhpTokenTypes.PHP_CLOSING_TAG)) {
      builder.match(PhpTokenTypes.opSEMICOLON);
    }
    constants.done(PhpElementTypes.CONSTANTS);
    return PhpElementTypes.CONSTANTS;
  }
}
