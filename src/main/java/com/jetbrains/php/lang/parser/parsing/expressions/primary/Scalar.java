package com.jetbrains.php.lang.parser.parsing.expressions.primary;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;
import com.jetbrains.php.lang.parser.parsing.expressions.StaticScalar;

/**
 * Numbers, quoted strings, heredoc and nowdoc, backtick shell commands and constant names. Variables and
 * "{$expr}" / "${name}" parts inside double quotes, heredoc and backticks become nodes of their own.
 */
public class Scalar {

  public static IElementType parse(PhpPsiBuilder builder) {
    if (builder.compare(PhpTokenTypes.tsNUMBERS)) {
      PsiBuilder.Marker number = builder.mark();
      builder.advanceLexer();
      number.done(PhpElementTypes.NUMBER);
      // Numbers, strings and constants can take index access and calls after them; heredoc and
      // shell commands are returned without suffixes.
      return Array.tryParsingArrayDerefOrFunctionCall(builder, PhpElementTypes.NUMBER, number);
    }
    if (builder.compare(PhpTokenTypes.chLSINGLE_QUOTE) || builder.compare(PhpTokenTypes.chLDOUBLE_QUOTE)) {
      PsiBuilder.Marker string = builder.mark();
      // The caller closes the marker with the type that parseStringLiteral returns.
      IElementType type = parseStringLiteral(builder);
      string.done(type);
      return Array.tryParsingArrayDerefOrFunctionCall(builder, type, string);
    }
    if (builder.compare(PhpTokenTypes.HEREDOC_START)) {
      PsiBuilder.Marker heredoc = builder.mark();
      builder.advanceLexer();
      parseInterpolated(builder, PhpTokenTypes.HEREDOC_END);
      builder.match(PhpTokenTypes.HEREDOC_END);
      heredoc.done(PhpElementTypes.HEREDOC);
      return PhpElementTypes.HEREDOC;
    }
    if (builder.compare(PhpTokenTypes.chLBACKTRICK)) {
      PsiBuilder.Marker command = builder.mark();
      builder.advanceLexer();
      parseInterpolated(builder, PhpTokenTypes.chRBACKTRICK);
      builder.match(PhpTokenTypes.chRBACKTRICK);
      command.done(PhpElementTypes.SHELL_COMMAND);
      return PhpElementTypes.SHELL_COMMAND;
    }
    // a constant's name, as in "use const A\B;" (before "(" or "::" a name is a call or a class member)
    PsiBuilder.Marker constant = builder.mark();
    // A name followed by "(" or "::" is rolled back so that it can be parsed elsewhere as a call
    // or a class member.
    if (StaticScalar.parseConstantReference(builder) && !builder.compare(PhpTokenTypes.chLPAREN) && !builder.compare(PhpTokenTypes.SCOPE_RESOLUTION)) {
      constant.done(PhpElementTypes.CONSTANT_REF);
      return Array.tryParsingArrayDerefOrFunctionCall(builder, PhpElementTypes.CONSTANT_REF, constant);
    }
    // Rolling back restores any tokens parseConstantReference consumed, so EMPTY_INPUT here always
    // means nothing was consumed.
    constant.rollbackTo();
    return PhpElementTypes.EMPTY_INPUT;
  }

  /**
   * Consumes a quoted string from its opening quote through its closing quote and returns STRING
   * for the caller to close its marker with.
   */
  public static IElementType parseStringLiteral(PhpPsiBuilder builder) {
    if (builder.compareAndEat(PhpTokenTypes.chLSINGLE_QUOTE)) {
      // The body token is optional, so '' parses as an empty string.
      builder.compareAndEat(PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE);
      builder.match(PhpTokenTypes.chRSINGLE_QUOTE);
      return PhpElementTypes.STRING;
    }
    builder.match(PhpTokenTypes.chLDOUBLE_QUOTE);
    parseInterpolated(builder, PhpTokenTypes.chRDOUBLE_QUOTE);
    builder.match(PhpTokenTypes.chRDOUBLE_QUOTE);
    return PhpElementTypes.STRING;
  }

  private static boolean isBody(IElementType type) {
    return type == PhpTokenTypes.STRING_LITERAL || type == PhpTokenTypes.HEREDOC_CONTENTS || type == PhpTokenTypes.ESCAPE_SEQUENCE ||
           type == PhpTokenTypes.STRING_NEW_LINE || type == PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE;
  }

  private static void parseInterpolated(PhpPsiBuilder builder, IElementType end) {
    // Stops at the closing token or at end of file; the caller then matches the closing token and
    // reports it if missing.
    while (!builder.eof() && !builder.compare(end)) {
      IElementType type = builder.getTokenType();
      if (isBody(type)) {
        builder.advanceLexer();
      }
      else if (type == PhpTokenTypes.VARIABLE) {
        parseEmbeddedVariable(builder);
      }
      else if (type == PhpTokenTypes.chLBRACE) {
        // "{$expr}": a variable holding its braces; in "{$name}" the name token is its own
        PsiBuilder.Marker embedded = builder.mark();
        builder.advanceLexer();
        // "{$name}" keeps the name as a plain token; anything else, such as "{$a->b()}", is parsed
        // as a full expression.
        if (builder.compare(PhpTokenTypes.VARIABLE) && builder.lookAhead() == PhpTokenTypes.chRBRACE) builder.advanceLexer();
        else if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
        builder.match(PhpTokenTypes.chRBRACE);
        embedded.done(PhpStubElementTypes.VARIABLE);
      }
      else if (type == PhpTokenTypes.DOLLAR_LBRACE) {
        // "${name}", "${name[expr]}" or "${expr}": a variable holding its braces
        PsiBuilder.Marker embedded = builder.mark();
        builder.advanceLexer();
        // Only "${name[" gets a VARIABLE node for the name, wrapped in index access; a bare name
        // stays a token, and anything else is an expression.
        if (builder.compare(PhpTokenTypes.VARIABLE_NAME) && builder.lookAhead() == PhpTokenTypes.chLBRACKET) {
          PsiBuilder.Marker variable = builder.mark();
          builder.advanceLexer();
          variable.done(PhpStubElementTypes.VARIABLE);
          Array.tryParsingArrayDeref(builder, variable);
        }
        else if (!builder.compareAndEat(PhpTokenTypes.VARIABLE_NAME) && Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
          builder.error(PhpParserErrors.getExpressionExpectedMessage());
        }
        builder.match(PhpTokenTypes.chRBRACE);
        embedded.done(PhpStubElementTypes.VARIABLE);
      }
      else {
        // Any other token ends the body here, leaving it for the caller's match to report.
        return;
      }
    }
  }

  /**
   * "$a", "$a[key]" or "$a->b" inside a string.
   */
  private static void parseEmbeddedVariable(PhpPsiBuilder builder) {
    PsiBuilder.Marker variable = builder.mark();
    builder.advanceLexer();
    variable.done(PhpStubElementTypes.VARIABLE);
    if (builder.compare(PhpTokenTypes.chLBRACKET)) {
      PsiBuilder.Marker access = variable.precede();
      builder.advanceLexer();
      PsiBuilder.Marker index = builder.mark();
      // A "-" may come before the key, as in "$a[-1]".
      builder.compareAndEat(PhpTokenTypes.opMINUS);
      if (builder.compare(PhpTokenTypes.VARIABLE)) {
        PsiBuilder.Marker key = builder.mark();
        builder.advanceLexer();
        key.done(PhpStubElementTypes.VARIABLE);
      }
      else if (!builder.compareAndEat(PhpTokenTypes.tsNUMBERS) && !builder.compareAndEat(PhpTokenTypes.IDENTIFIER)) {
        builder.error(PhpParserErrors.expected(PhpTokenTypes.IDENTIFIER));
      }
      index.done(PhpElementTypes.ARRAY_INDEX);
      builder.match(PhpTokenTypes.chRBRACKET);
      access.done(PhpElementTypes.ARRAY_ACCESS_EXPRESSION);
    }
    else if (builder.compareArrowOrNullsafeArrow() && builder.lookAhead(builder.compare(PhpTokenTypes.ARROW) ? 1 : 2) == PhpTokenTypes.IDENTIFIER) {
      PsiBuilder.Marker field = variable.precede();
      builder.compareAndEat(PhpTokenTypes.opQUEST);
      // These two advances consume the arrow and the identifier.
      builder.advanceLexer();
      builder.advanceLexer();
      field.done(PhpElementTypes.FIELD_REFERENCE);
    }
  }
}
