package com.jetbrains.php.lang.parser.parsing.expressions.primary;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.calls.Function;
import com.jetbrains.php.lang.parser.parsing.calls.Variable;
import com.jetbrains.php.lang.parser.parsing.classes.StaticClassConstant;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;
import com.jetbrains.php.lang.parser.parsing.expressions.StaticArrayPairList;

/**
 * Array literals and what may follow any value: index access, member access, static access and
 * calls, each wrapping the node built so far.
 */
public class Array {

  /**
   * "array(...)", "list(...)" or "[...]" as ARRAY_CREATION_EXPRESSION; EMPTY_INPUT and nothing
   * consumed otherwise.
   */
  public static IElementType parse(PhpPsiBuilder builder) {
    boolean keyword = builder.compare(PhpTokenTypes.kwARRAY) || builder.compare(PhpTokenTypes.kwLIST);
    // After "array" or "list" only "(" starts a literal, so the keyword used otherwise is left
    // unconsumed; without a keyword only "[" starts one.
    if (keyword ? builder.lookAhead() != PhpTokenTypes.chLPAREN : !builder.compare(PhpTokenTypes.chLBRACKET)) {
      return PhpElementTypes.EMPTY_INPUT;
    }
    PsiBuilder.Marker array = builder.mark();
    if (keyword) {
      builder.advanceLexer();
      builder.match(PhpTokenTypes.chLPAREN);
      StaticArrayPairList.parse(builder);
      builder.match(PhpTokenTypes.chRPAREN);
    }
    else {
      builder.advanceLexer();
      StaticArrayPairList.parse(builder);
      builder.match(PhpTokenTypes.chRBRACKET);
    }
    array.done(PhpElementTypes.ARRAY_CREATION_EXPRESSION);
    return PhpElementTypes.ARRAY_CREATION_EXPRESSION;
  }

  /**
   * Wraps the done node in one "[index]" access per bracket that follows; returns the marker of
   * the outermost node.
   */
  public static PsiBuilder.Marker tryParsingArrayDeref(PhpPsiBuilder builder, PsiBuilder.Marker done) {
    // Each pass wraps the previous node, so "$a[1][2]" becomes an access over an access over $a.
    while (builder.compare(PhpTokenTypes.chLBRACKET)) {
      done = done.precede();
      parseIndex(builder);
      done.done(PhpElementTypes.ARRAY_ACCESS_EXPRESSION);
    }
    return done;
  }

  /**
   * Wraps the done node of the given type in every access and call that follows and returns the
   * type of the outermost node.
   */
  public static IElementType tryParsingArrayDerefOrFunctionCall(PhpPsiBuilder builder, IElementType type, PsiBuilder.Marker done) {
    // Ends at the first token that is none of "[", "->" or "?->", "::" and "("; each suffix wraps
    // the node built so far, as in "f()[0]->g()".
    while (true) {
      if (builder.compare(PhpTokenTypes.chLBRACKET)) {
        done = done.precede();
        parseIndex(builder);
        type = PhpElementTypes.ARRAY_ACCESS_EXPRESSION;
      }
      else if (builder.compareArrowOrNullsafeArrow()) {
        done = done.precede();
        type = Variable.parseMethodCall(builder, type);
      }
      else if (builder.compare(PhpTokenTypes.SCOPE_RESOLUTION)) {
        done = done.precede();
        type = parseStaticMember(builder);
      }
      else if (builder.compare(PhpTokenTypes.chLPAREN)) {
        done = done.precede();
        type = Function.parseFunctionCallParamListOrCallable(builder, true);
      }
      else {
        return type;
      }
      // The wrapper closes after its suffix, with the type the suffix parser returned.
      done.done(type);
    }
  }

  /**
   * "::name(...)", "::$field", "::CONST" or "::class" (a field reference named by the keyword) after a value.
   */
  static IElementType parseStaticMember(PhpPsiBuilder builder) {
    // Consumes the "::".
    builder.advanceLexer();
    // "class" followed by "(" is not taken here and falls through to the checks below.
    if (builder.compare(PhpTokenTypes.kwCLASS) && builder.lookAhead() != PhpTokenTypes.chLPAREN) {
      builder.advanceLexer();
      return PhpElementTypes.FIELD_REFERENCE;
    }
    if (builder.compare(StaticClassConstant.NN) && builder.lookAhead() == PhpTokenTypes.chLPAREN) {
      builder.advanceLexer();
      return Function.parseFunctionCallParamListOrCallable(builder, false);
    }
    if (builder.compare(PhpTokenTypes.VARIABLE)) {
      PsiBuilder.Marker variable = builder.mark();
      builder.advanceLexer();
      variable.done(PhpStubElementTypes.VARIABLE);
      return PhpElementTypes.FIELD_REFERENCE;
    }
    // "::{expr}" names the member by an expression and is always parsed as a call.
    if (builder.compareAndEat(PhpTokenTypes.chLBRACE)) {
      if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
      builder.match(PhpTokenTypes.chRBRACE);
      return Function.parseFunctionCallParamListOrCallable(builder, false);
    }
    // Anything else must be a constant name; match reports an error when it is not.
    builder.match(StaticClassConstant.NN);
    return PhpElementTypes.CLASS_CONSTANT_REFERENCE;
  }

  private static void parseIndex(PhpPsiBuilder builder) {
    // Consumes the "[".
    builder.advanceLexer();
    PsiBuilder.Marker index = builder.mark();
    // "$a[] = 1" appends, so the index may be empty
    Expression.parse(builder);
    index.done(PhpElementTypes.ARRAY_INDEX);
    builder.match(PhpTokenTypes.chRBRACKET);
  }
}
