/*
 * Parses runs of PHP statements in three modes. parseFast skips a braced block by counting braces
 * and collapses it into one GROUP_STATEMENT leaf without building inner structure. parseAccurate
 * builds statements until a stop token and wraps them in NON_LAZY_GROUP_STATEMENT, and
 * parseBlockDeep parses an optionally braced block up to end of input. The last two both drive
 * parseTopStatement, which tries opening tags, declarations and then Statement.parse. Both loops
 * keep making progress by reporting an error and advancing one token whenever a pass consumes
 * nothing.
 */
package com.jetbrains.php.lang.parser.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.classes.ClassDeclaration;
import com.jetbrains.php.lang.parser.parsing.functions.Function;
import com.jetbrains.php.lang.parser.parsing.statements.EchoStatement;

public class StatementList {
  public static void parseFast(PhpPsiBuilder builder) {
    PsiBuilder.Marker statementList = builder.mark();
    // Nesting depth of braces. `${` also opens a level, which only a plain `}` closes.
    int balance = 0;

    for (IElementType t = builder.getTokenType(); t != null; t = builder.getTokenType()) {
      if (t == PhpTokenTypes.chLBRACE || t == PhpTokenTypes.DOLLAR_LBRACE) {
        balance++;
      }
      else if (t == PhpTokenTypes.chRBRACE) {
        // Stops on the brace that brings the depth back to zero, leaving it for the match below. A
        // negative depth covers a `}` met before any opener. Example: `{ a { b } c }` moves the
        // depth 1, 2, 1 and then stops at 0 on the last brace.
        if (--balance == 0 || balance < 0) {
          break;
        }
      }

      builder.advanceLexer();
    }
    builder.match(PhpTokenTypes.chRBRACE);

    // Collapsing turns every skipped token into a single leaf, so the block's contents stay
    // unparsed.
    statementList.collapse(PhpElementTypes.GROUP_STATEMENT);
  }

  public static void parseAccurate(PhpPsiBuilder builder, TokenSet whereToStop) {
    final PsiBuilder.Marker statementList = builder.mark();
    parseAccurate(builder, whereToStop, statementList);
  }

  /**
   * Takes a marker the caller has already opened, so the group can start before tokens the caller
   * consumed itself. The stop token is left unconsumed. If the current token is already a stop
   * token, the group is empty.
   */
  static void parseAccurate(PhpPsiBuilder builder, TokenSet whereToStop, PsiBuilder.Marker statementList) {
    if (!whereToStop.contains(builder.getTokenType())) {
      do {
        int previous = builder.getCurrentOffset();

        if (!parseTopStatement(builder)) {
          IElementType tokenType = builder.getTokenType();
          if (tokenType != null) {
            builder.error(PhpBundle.message("parsing.error.unexpected.token", tokenType));
            builder.advanceLexer();
          }
        }

        // The loop ends at end of input or a stop token. Otherwise, a pass that left the offset
        // unchanged is forced forward by one token so the loop cannot spin.
        if (!builder.eof() && !whereToStop.contains(builder.getTokenType())) {
          if (previous == builder.getCurrentOffset()) {
            // prevent endless loop
            builder.error(PhpParserErrors.unexpected(builder.getTokenType()));
            builder.advanceLexer();
          }
        }
        else {
          break;
        }
      }
      while (true);
    }

    statementList.done(PhpElementTypes.NON_LAZY_GROUP_STATEMENT);
  }

  /**
   * Parses statements until end of input. Once the `}` matching a leading `{` has been eaten,
   * later tokens are still parsed as unbraced statements. The trailing match runs only if input
   * ended while still inside the braces.
   */
  public static void parseBlockDeep(PhpPsiBuilder builder) {
    boolean braced = builder.compareAndEat(PhpTokenTypes.chLBRACE);

    while (!builder.eof()) {
      if (braced && builder.compareAndEat(PhpTokenTypes.chRBRACE)) {
        braced = false;
        if (builder.eof()) return;
      }

      int previous = builder.getCurrentOffset();

      if (!parseTopStatement(builder)) {
        IElementType tokenType = builder.getTokenType();
        if (tokenType != null) {
          builder.error(PhpBundle.message("parsing.error.unexpected.token", tokenType));
          builder.advanceLexer();
        }
      }

      // Runs even after the error-and-advance above, so any pass that made no net progress still
      // moves one token.
      if (previous == builder.getCurrentOffset()) {
        // prevent endless loop
        builder.error(PhpParserErrors.unexpected(builder.getTokenType()));
        builder.advanceLexer();
      }
    }

    if (braced) {
      builder.match(PhpTokenTypes.chRBRACE);
    }
  }

  /**
   * Returns true when some construct was parsed. A plain `<?php` is skipped without counting as
   * parsed, so parsing continues with the next token. Declarations (functions, namespaces, use,
   * classes) are tried before ordinary statements.
   */
  static boolean parseTopStatement(PhpPsiBuilder builder) {
    IElementType parsed = PhpElementTypes.EMPTY_INPUT;

    if (builder.compare(PhpTokenTypes.PHP_OPENING_TAG)) {
      builder.advanceLexer();
    }
    else if (builder.compareAndEat(PhpTokenTypes.PHP_ECHO_OPENING_TAG)) {
      PsiBuilder.Marker echo = builder.mark();
      parsed = EchoStatement.parse(builder, true);
      echo.done(PhpElementTypes.ECHO);
    }

    if (parsed == PhpElementTypes.EMPTY_INPUT) {
      // Definitions
      parsed = Function.parse(builder, false);
    }
    if (parsed == PhpElementTypes.EMPTY_INPUT) {
      parsed = Namespace.parseDeclaration(builder);
    }
    if (parsed == PhpElementTypes.EMPTY_INPUT) {
      parsed = Namespace.parseUse(builder);
    }
    if (parsed == PhpElementTypes.EMPTY_INPUT) {
      parsed = ClassDeclaration.parse(builder);
    }
    // line comment in attribute syntax
    if (parsed == PhpElementTypes.EMPTY_INPUT
        && !builder.attributesSupported()
        && builder.getTokenType() == PhpTokenTypes.ATTRIBUTE_START) {

      // Without attribute support, `#[` is a PHP `#` comment, so the rest of the line is collapsed
      // into a LINE_COMMENT leaf.
      remapAttributePartToLineComment(builder);
      parsed = PhpTokenTypes.LINE_COMMENT;
    }
    // The end-of-input check keeps Statement.parse from reporting a missing statement after the
    // last token.
    if (parsed == PhpElementTypes.EMPTY_INPUT && !builder.eof()) {
      // Statements
      parsed = Statement.parse(builder);
    }

    // Eats each `?>` and an immediately following `<?php`, so `?><?php` between statements leaves
    // no residue. Any HTML in between is left for parseHTML.
    while (builder.compareAndEat(PhpTokenTypes.PHP_CLOSING_TAG)) {
      builder.compareAndEat(PhpTokenTypes.PHP_OPENING_TAG);
    }

    return parsed != PhpElementTypes.EMPTY_INPUT;
  }

  private static void remapAttributePartToLineComment(PhpPsiBuilder builder) {
    PsiBuilder.Marker mark = builder.mark();

    while (!builder.endOfLineRawToken()) {
      builder.advanceLexer();
    }

    mark.collapse(PhpTokenTypes.LINE_COMMENT);
  }

  private static boolean endOfLineComment(CharSequence tokenText) {
    return "\n".contentEquals(tokenText) || "\r".contentEquals(tokenText) || "?>".contentEquals(tokenText);
  }
}
