/*
 * Parses PHP call expressions, such as function calls, variable calls, `define(...)`, static
 * `Class::member(...)` calls and first-class callables, into PSI markers on a PhpPsiBuilder.
 * `parse` tries `define`, then a variable callee, then a namespaced name, `static` or
 * parenthesized callee, and finally the forms after `::`. Each call form ends in
 * `parseFunctionCallParamListOrCallable`, which tells `(...)` apart from a normal argument list.
 * Guesses are made under markers that are rolled back when the expected token is missing, so a
 * failed attempt leaves the builder where it began, and `parse` then returns EMPTY_INPUT.
 */
package com.jetbrains.php.lang.parser.parsing.calls;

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
import com.jetbrains.php.lang.parser.parsing.Namespace;
import com.jetbrains.php.lang.parser.parsing.classes.ClassReference;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;
import com.jetbrains.php.lang.parser.parsing.expressions.PrimaryExpression;

import org.jetbrains.annotations.NotNull;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.DOLLAR;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.IDENTIFIER;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.NAMESPACE_RESOLUTION;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.SCOPE_RESOLUTION;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.VARIABLE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLBRACE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLPAREN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chRBRACE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chRPAREN;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwSTATIC;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opCOMMA;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opVARIADIC;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.tsKEYWORDS;
import static com.jetbrains.php.lang.parser.PhpElementTypes.CALLABLE_FUNCTION;
import static com.jetbrains.php.lang.parser.PhpElementTypes.CALLABLE_METHOD;
import static com.jetbrains.php.lang.parser.PhpElementTypes.CLASS_CONSTANT_REFERENCE;
import static com.jetbrains.php.lang.parser.PhpElementTypes.EMPTY_INPUT;
import static com.jetbrains.php.lang.parser.PhpElementTypes.EXPRESSION;
import static com.jetbrains.php.lang.parser.PhpElementTypes.FUNCTION_CALL;
import static com.jetbrains.php.lang.parser.PhpElementTypes.METHOD_REFERENCE;

public class Function {
  /**
   * These are the tokens that may follow `::` in a variable-style member access. They are used
   * here only to word the error raised when none of them parses.
   */
  private static final TokenSet AFTER_SCOPE_RES
    = TokenSet.create(VARIABLE, IDENTIFIER, DOLLAR, chLBRACE);

  /**
   * Parses one argument: an optional `name:` label, an optional `...`, then either `&$var` kept as
   * a VARIABLE or an ordinary expression. The `&` is eaten before the marker, so a failed variable
   * parse rolls back to just after `&`, and Expression parses from there.
   */
  private static final ParserPart PARAM_LIST_PARSER_PART = new ParserPart() {
    @Override
    public IElementType parse(PhpPsiBuilder builder) {
      boolean optionalNameParsed = parseOptionalName(builder);
      builder.compareAndEat(opVARIADIC);
      if (builder.compareAndEat(PhpTokenTypes.opBIT_AND)) {
        PsiBuilder.Marker var = builder.mark();
        IElementType result = Variable.parse(builder);
        if (result == PhpStubElementTypes.VARIABLE) {
          var.done(PhpStubElementTypes.VARIABLE);
          return result;
        }
        else {
          var.rollbackTo();
        }
      }
      IElementType expression = Expression.parse(builder);
      // A label with no value, as in `f(name: )`, is reported here and returns EXPRESSION instead
      // of EMPTY_INPUT, so the caller still sees an argument.
      if (expression == PhpElementTypes.EMPTY_INPUT && optionalNameParsed) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
        return EXPRESSION;
      }
      return expression;
    }
  };

  /**
   * The marker undoes a partial match. In `f(foo)`, `foo` is eaten with no colon after it, so the
   * rollback restores `foo` for Expression.
   */
  private static boolean parseOptionalName(PhpPsiBuilder builder) {
    PsiBuilder.Marker nameIdentifier = builder.mark();
    if (eatNamedArgumentPart(builder)) {
      nameIdentifier.drop();
      return true;
    }
    else {
      nameIdentifier.rollbackTo();
      return false;
    }
  }

  private static boolean eatNamedArgumentPart(PhpPsiBuilder builder) {
    // A keyword counts as a label only when the next token is `:`. It is remapped to an
    // identifier, so `f(array: $x)` parses like `f(name: $x)`, and the two advances skip the name
    // and the colon.
    if (builder.compare(PhpTokenTypes.tsKEYWORDS) && builder.lookAhead() == PhpTokenTypes.opCOLON) {
      //name is a keyword
      builder.remapToIdentifier();
      builder.advanceLexer();
      builder.advanceLexer();
      return true;
    }
    else { //any other name
      // With short-circuiting, an identifier without a following colon is still consumed here, and
      // `parseOptionalName` rolls it back.
      return builder.compareAndEat(PhpTokenTypes.IDENTIFIER) && builder.compareAndEat(PhpTokenTypes.opCOLON);
    }
  }

  /**
   * Matches an optional leading `\` and the identifier `define` in any letter case, followed by
   * `(`, as in `\DEFINE('FOO', 1)`. The whole call is marked with the type returned for its
   * arguments, and DEFINE is returned. On any mismatch, everything, including the NS_REFERENCE
   * marker, is rolled back.
   */
  public static IElementType tryToParseDefine(PhpPsiBuilder builder) {
    final PsiBuilder.Marker functionCall = builder.mark();
    final PsiBuilder.Marker namespace = builder.mark();
    if (builder.compareAndEat(NAMESPACE_RESOLUTION)) {
      namespace.done(PhpElementTypes.NS_REFERENCE);
    }
    else {
      namespace.drop();
    }

    if (builder.compare(IDENTIFIER)) {
      final String s = builder.getTokenText();
      if (s != null && s.equalsIgnoreCase("define")) {
        // define('FOO', 123);
        builder.advanceLexer();
        if (builder.compare(chLPAREN)) {
          functionCall.done(parseFunctionCallParamListOrCallable(builder, true));
          return PhpStubElementTypes.DEFINE;
        }
      }
    }

    functionCall.rollbackTo();
    return EMPTY_INPUT;
  }

  /**
   * Only the exact tokens `(`, `...`, `)` count. `(...$args)` is rolled back and parsed as an
   * argument list with a spread.
   */
  private static boolean tryParseFirstClassCallable(PhpPsiBuilder builder) {
    // ( ... )
    var marker = builder.mark();
    if (builder.compareAndEat(chLPAREN) &&
        builder.compareAndEat(opVARIADIC) &&
        builder.compareAndEat(chRPAREN)) {
      marker.drop();
      return true;
    }
    else {
      marker.rollbackTo();
      return false;
    }
  }

  public static IElementType parse(PhpPsiBuilder builder) {
    IElementType result = tryToParseDefine(builder);
    if (result != EMPTY_INPUT) {
      return result;
    }
    // A variable callee such as `$fn(1)` is marked with the variable's type, and its arguments
    // follow.
    PsiBuilder.Marker variable = builder.mark();
    result = Variable.parseVariableWithoutObjects(builder);
    if (result != EMPTY_INPUT) {
      variable.done(result);
      return parseFunctionCallParamListOrCallable(builder, true);
    }

    variable.drop();

    result = EMPTY_INPUT;
    // `rollback` marks the start. After an optional namespace prefix such as `\A\B\`, a name,
    // `static` or `(` must follow, or nothing is consumed.
    PsiBuilder.Marker rollback = builder.mark();
    Namespace.parseReference(builder);
    if (!builder.compare(IDENTIFIER) && !builder.compare(kwSTATIC) && !builder.compare(chLPAREN)) {
      rollback.rollbackTo();
    }
    else {
      if (builder.compare(chLPAREN)) {
        final PsiBuilder.Marker parens = builder.mark();
        // For a callee such as `(getFn())(1)`. If the parens do not form a
        // PARENTHESIZED_EXPRESSION, the `(` is restored and taken as the argument list below.
        result = PrimaryExpression.parseParens(builder);
        if (result == PhpElementTypes.PARENTHESIZED_EXPRESSION) {
          parens.done(result);
        }
        else {
          parens.rollbackTo();
        }
      }
      else {
        builder.advanceLexer();
      }

      result = EMPTY_INPUT;
      // A name followed by `(` is a plain function call. Dropping `rollback` keeps the namespace
      // and name tokens already consumed.
      if (builder.compare(chLPAREN)) {
        rollback.drop();
        return parseFunctionCallParamListOrCallable(builder, true);
      }
      else if (!builder.compare(SCOPE_RESOLUTION)) {
        rollback.rollbackTo();
      }
      else {
        // For `Name::`, the builder goes back to the start and re-parses the prefix with
        // ClassReference, so the class gets its own element.
        rollback.rollbackTo();
        rollback = builder.mark();

        ClassReference.parse(builder);

        builder.match(SCOPE_RESOLUTION);

        // A keyword member, as in `A::class`, gives CLASS_CONSTANT_REFERENCE unless `(` follows,
        // in which case it is a method call.
        if (builder.compareAndEat(tsKEYWORDS)) {
          rollback.drop();
          if (builder.compare(chLPAREN)) {
            result = parseFunctionCallParamListOrCallable(builder, false);
          }
          else {
            result = CLASS_CONSTANT_REFERENCE;
          }
        }
        else if (builder.compareAndEat(IDENTIFIER)) {
          if (builder.compare(chLPAREN)) {
            rollback.drop();
            result = parseFunctionCallParamListOrCallable(builder, false);
          }
          else {
            // An identifier without `(`, as in `A::CONST`, is rolled back for other parsers, and
            // EMPTY_INPUT is returned.
            rollback.rollbackTo();
          }
        }
        else if (builder.compareAndEat(chLBRACE)) {
          // A dynamic member name, as in `A::{$expr}(1)`. Without a following `(` it is rolled
          // back like a constant.
          result = Expression.parse(builder);
          if (result == EMPTY_INPUT) {
            builder.error(PhpParserErrors.expected(PhpBundle.message("expression1")));
          }
          builder.match(chRBRACE);

          if (builder.compare(chLPAREN)) {
            rollback.drop();
            result = parseFunctionCallParamListOrCallable(builder, false);
          }
          else {
            rollback.rollbackTo();
            result = EMPTY_INPUT;
          }
        }
        else {
          // `precede` opens a marker before the class reference, so a non-VARIABLE result, such as
          // a field reference for `A::$f`, can wrap both the class and the member before the
          // argument list is parsed.
          variable = rollback.precede();
          result = parseVariable(builder, rollback);
          if (result == EMPTY_INPUT) {
            builder.error(PhpParserErrors.expected(AFTER_SCOPE_RES));
            variable.drop();
          }
          else if (result == PhpStubElementTypes.VARIABLE) {
            // statically hinted variable reference
            variable.drop();
          }
          else {
            variable.done(result);
          }
          result = parseFunctionCallParamListOrCallable(builder, false);
        }
      }
    }

    return result;
  }

  /**
   * `isFunction` picks the element family. `foo(...)` gives CALLABLE_FUNCTION, and `A::b(1)` gives
   * METHOD_REFERENCE.
   */
  public static @NotNull IElementType parseFunctionCallParamListOrCallable(PhpPsiBuilder builder, boolean isFunction) {
    if (tryParseFirstClassCallable(builder)) {
      return isFunction ? CALLABLE_FUNCTION : CALLABLE_METHOD;
    }
    else {
      parseFunctionCallParameterList(builder);
      return isFunction ? FUNCTION_CALL : METHOD_REFERENCE;
    }
  }

  /**
   * Only a plain VARIABLE result is marked here. Other results are returned for the caller to
   * wrap, and `rollback` goes to Variable along with FIELD_REFERENCE.
   */
  private static IElementType parseVariable(PhpPsiBuilder builder, PsiBuilder.Marker rollback) {
    final PsiBuilder.Marker variable = builder.mark();
    IElementType result = Variable.parseVariableWithoutObjects(builder, rollback, PhpElementTypes.FIELD_REFERENCE);
    if (result == PhpStubElementTypes.VARIABLE) {
      // statically hinted variable reference
      variable.done(result);
    }
    else {
      variable.drop();
    }
    return result;
  }

  public static void parseFunctionCallParameterList(PhpPsiBuilder builder) {
    builder.match(chLPAREN);
    final PsiBuilder.Marker paramList = builder.mark();
    // The first argument is parsed before the helper is called and handed to it as the lead
    // expression. The remaining arguments use the same ParserPart.
    ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, PARAM_LIST_PARSER_PART.parse(builder),
                                                                PARAM_LIST_PARSER_PART, true);
    // A comma still left after the list is consumed and reported as a missing expression.
    if (builder.compareAndEat(opCOMMA)) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    // PARAMETER_LIST covers only the contents, so the parentheses stay outside it.
    paramList.done(PhpElementTypes.PARAMETER_LIST);
    builder.match(chRPAREN);
  }
}
