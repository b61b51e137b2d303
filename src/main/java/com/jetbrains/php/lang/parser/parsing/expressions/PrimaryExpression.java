package com.jetbrains.php.lang.parser.parsing.expressions;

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
import com.jetbrains.php.lang.parser.parsing.Attributes;
import com.jetbrains.php.lang.parser.parsing.Namespace;
import com.jetbrains.php.lang.parser.parsing.calls.Function;
import com.jetbrains.php.lang.parser.parsing.calls.Variable;
import com.jetbrains.php.lang.parser.parsing.classes.ClassDeclaration;
import com.jetbrains.php.lang.parser.parsing.classes.ClassReference;
import com.jetbrains.php.lang.parser.parsing.classes.StaticClassConstant;
import com.jetbrains.php.lang.parser.parsing.expressions.primary.Array;
import com.jetbrains.php.lang.parser.parsing.expressions.primary.Scalar;

/**
 * The highest precedence levels: prefix operators, casts, "clone", "**", postfix "++"/"--", and
 * the primary expressions with what follows them (index, member and static access, calls).
 */
public class PrimaryExpression {
  /**
   * "++" and "--" here are the prefix forms; the postfix ones are taken in parsePostfix.
   */
  private static final TokenSet UNARY_OPERATORS = TokenSet.create(PhpTokenTypes.opNOT, PhpTokenTypes.opBIT_NOT, PhpTokenTypes.opMINUS,
                                                                  PhpTokenTypes.opPLUS, PhpTokenTypes.opINCREMENT, PhpTokenTypes.opDECREMENT);
  /**
   * Tokens that can start a name, including "namespace\" and "static".
   */
  private static final TokenSet NAME_START = TokenSet.create(PhpTokenTypes.IDENTIFIER, PhpTokenTypes.NAMESPACE_RESOLUTION,
                                                             PhpTokenTypes.kwNAMESPACE, PhpTokenTypes.kwSTATIC);
  private static final TokenSet CLOSURE_START = TokenSet.create(PhpTokenTypes.kwFUNCTION, PhpTokenTypes.kwFN);

  /**
   * Any expression is accepted as an operand, not only variables.
   */
  private static final ParserPart ISSET_VARIABLE = builder -> {
    IElementType result = Expression.parse(builder);
    return result;
  };

  /**
   * Prefix operators, casts, "@", "clone" and "new"; each operand is parsed at this same level.
   */
  public static IElementType parseUnary(PhpPsiBuilder builder) {
    IElementType type;
    // Each branch only picks the node type; the marker and the operand are shared below.
    if (builder.compare(UNARY_OPERATORS)) {
      type = PhpElementTypes.UNARY_EXPRESSION;
    }
    else if (builder.compare(PhpTokenTypes.CAST_OPERATORS)) {
      type = PhpElementTypes.CAST_EXPRESSION;
    }
    else if (builder.compare(PhpTokenTypes.opSILENCE)) {
      type = PhpElementTypes.SILENCE_EXPRESSION;
    }
    else if (builder.compare(PhpTokenTypes.kwCLONE)) {
      type = PhpElementTypes.CLONE_EXPRESSION;
    }
    else {
      return parseExponent(builder);
    }
    PsiBuilder.Marker unary = builder.mark();
    builder.advanceLexer();
    // "!$a = f()" assigns first, as PHP reads it
    IElementType operand = AssignmentExpression.parseWithoutPriority(builder);
    // The operand recurses into this method, so prefix operators nest, as in "!-$a".
    if (operand == PhpElementTypes.EMPTY_INPUT) operand = parseUnary(builder);
    if (operand == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    unary.done(type);
    return type;
  }

  /**
   * "a ** b", right associative, binding tighter than the prefix operators on its left.
   */
  private static IElementType parseExponent(PhpPsiBuilder builder) {
    PsiBuilder.Marker power = builder.mark();
    // The left side is a postfix expression, so "-2 ** 2" takes "2 ** 2" as the operand of "-".
    IElementType result = parsePostfix(builder);
    if (result != PhpElementTypes.EMPTY_INPUT && builder.compareAndEat(PhpTokenTypes.opEXP)) {
      // The right side goes through parseUnary, which reaches this method again, so "2 ** 3 ** 2"
      // groups to the right and "2 ** -1" is accepted.
      if (parseUnary(builder) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
      }
      // "**" builds a MULTIPLICATIVE_EXPRESSION, not a node type of its own.
      power.done(PhpElementTypes.MULTIPLICATIVE_EXPRESSION);
      return PhpElementTypes.MULTIPLICATIVE_EXPRESSION;
    }
    power.drop();
    return result;
  }

  /**
   * A primary expression with its accesses and calls, then an optional "++" or "--".
   */
  public static IElementType parsePostfix(PhpPsiBuilder builder) {
    PsiBuilder.Marker postfix = builder.mark();
    IElementType result = parsePrimary(builder);
    // Only one "++" or "--" is taken after a primary.
    if (result != PhpElementTypes.EMPTY_INPUT && builder.compare(PhpTokenTypes.tsUNARY_POSTFIX_OPS)) {
      builder.advanceLexer();
      postfix.done(PhpElementTypes.POSTFIX_EXPRESSION);
      return PhpElementTypes.POSTFIX_EXPRESSION;
    }
    postfix.drop();
    return result;
  }

  /**
   * The right side of "instanceof": a class name, or an expression that gives a class or object.
   */
  public static IElementType parseInstanceofClass(PhpPsiBuilder builder) {
    // A name followed by "::" is an expression such as "A::$x" and goes to parseUnary instead.
    if (builder.compare(NAME_START) && builder.lookAhead() != PhpTokenTypes.SCOPE_RESOLUTION) {
      return ClassReference.parse(builder);
    }
    return parseUnary(builder);
  }

  /**
   * "( expression )" without a node of its own; returns PARENTHESIZED_EXPRESSION only when the
   * closing parenthesis is there, so the caller can keep or roll back its marker.
   */
  public static IElementType parseParens(PhpPsiBuilder builder) {
    if (!builder.compareAndEat(PhpTokenTypes.chLPAREN)) return PhpElementTypes.EMPTY_INPUT;
    // The inner result is not checked; only the closing parenthesis decides the return value.
    Expression.parse(builder);
    return builder.compareAndEat(PhpTokenTypes.chRPAREN) ? PhpElementTypes.PARENTHESIZED_EXPRESSION : PhpElementTypes.EMPTY_INPUT;
  }

  /**
   * The comma separated operands of isset() and unset(); returns how many were parsed.
   */
  public static int parseIssetUnsetVariables(PhpPsiBuilder builder) {
    // "()" gives 0 without parsing anything.
    if (builder.compare(PhpTokenTypes.chRPAREN)) return 0;
    // The helper's count is clamped at 0.
    return Math.max(0, ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, ISSET_VARIABLE.parse(builder), ISSET_VARIABLE, true));
  }

  private static IElementType parsePrimary(PhpPsiBuilder builder) {
    IElementType type = builder.getTokenType();
    // A null token type means the end of input.
    if (type == null) return PhpElementTypes.EMPTY_INPUT;

    if (type == PhpTokenTypes.chLPAREN) {
      PsiBuilder.Marker parens = builder.mark();
      builder.advanceLexer();
      if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getExpressionExpectedMessage());
      }
      builder.match(PhpTokenTypes.chRPAREN);
      parens.done(PhpElementTypes.PARENTHESIZED_EXPRESSION);
      // The node is finished even without ")", so an index or call can still follow, as in
      // "($f)()".
      return Array.tryParsingArrayDerefOrFunctionCall(builder, PhpElementTypes.PARENTHESIZED_EXPRESSION, parens);
    }
    if (type == PhpTokenTypes.kwNEW) {
      return parseNew(builder);
    }
    // "match" without "(" falls through to the cases below.
    if (type == PhpTokenTypes.kwMATCH && builder.lookAhead() == PhpTokenTypes.chLPAREN) {
      return parseMatch(builder);
    }
    // "static function" and "static fn" also start a closure; a plain "static" falls through to
    // the name cases.
    if (CLOSURE_START.contains(type) || type == PhpTokenTypes.ATTRIBUTE_START ||
        (type == PhpTokenTypes.kwSTATIC && CLOSURE_START.contains(builder.lookAhead()))) {
      PsiBuilder.Marker closure = builder.mark();
      if (com.jetbrains.php.lang.parser.parsing.functions.Function.parse(builder, true) != PhpElementTypes.EMPTY_INPUT) {
        closure.done(PhpElementTypes.CLOSURE);
        return PhpElementTypes.CLOSURE;
      }
      closure.drop();
      // An attribute start that opens no closure is not an expression; "function" and "static" go
      // on to the cases below.
      if (type == PhpTokenTypes.ATTRIBUTE_START) return PhpElementTypes.EMPTY_INPUT;
    }
    if (type == PhpTokenTypes.kwARRAY || type == PhpTokenTypes.kwLIST || type == PhpTokenTypes.chLBRACKET) {
      // Opened before the literal so parseArrayTail can turn it into the access node around it.
      PsiBuilder.Marker outer = builder.mark();
      IElementType result = Array.parse(builder);
      if (result == PhpElementTypes.EMPTY_INPUT) {
        outer.drop();
        return result;
      }
      return parseArrayTail(builder, result, outer);
    }
    // isset, empty, eval and exit are constructs only when "(" follows.
    if (type == PhpTokenTypes.IDENTIFIER && builder.lookAhead() == PhpTokenTypes.chLPAREN) {
      IElementType construct = parseLanguageConstruct(builder);
      if (construct != PhpElementTypes.EMPTY_INPUT) return construct;
    }
    // "exit" and "die" without "(" arrive here; the argument is optional.
    if (type == PhpTokenTypes.IDENTIFIER && isExit(builder.getTokenText())) {
      PsiBuilder.Marker exit = builder.mark();
      builder.advanceLexer();
      if (builder.compareAndEat(PhpTokenTypes.chLPAREN)) {
        Expression.parse(builder);
        builder.match(PhpTokenTypes.chRPAREN);
      }
      exit.done(PhpElementTypes.EXIT_EXPRESSION);
      return PhpElementTypes.EXIT_EXPRESSION;
    }
    // Scalars are tried before variables and names.
    IElementType scalar = Scalar.parse(builder);
    if (scalar != PhpElementTypes.EMPTY_INPUT) {
      return scalar;
    }
    // DOLLAR covers forms written with a bare "$", such as "$$a".
    if (type == PhpTokenTypes.VARIABLE || type == PhpTokenTypes.DOLLAR) {
      PsiBuilder.Marker variable = builder.mark();
      IElementType result = Variable.parseVariableWithoutObjects(builder);
      if (result == PhpElementTypes.EMPTY_INPUT) {
        variable.drop();
        return result;
      }
      variable.done(result);
      return Array.tryParsingArrayDerefOrFunctionCall(builder, result, variable);
    }
    if (NAME_START.contains(type)) {
      return parseName(builder);
    }
    return PhpElementTypes.EMPTY_INPUT;
  }

  /**
   * An array literal followed by an index or a call, as in "[1, 2][0]" or "[$o, 'm']()": the outer
   * marker, opened before the literal, becomes the first access node.
   */
  private static IElementType parseArrayTail(PhpPsiBuilder builder, IElementType result, PsiBuilder.Marker outer) {
    IElementType type;
    if (builder.compare(PhpTokenTypes.chLBRACKET)) {
      builder.advanceLexer();
      // The index marker opens after "[", so ARRAY_INDEX excludes the brackets and is empty for
      // "[]".
      PsiBuilder.Marker index = builder.mark();
      Expression.parse(builder);
      index.done(PhpElementTypes.ARRAY_INDEX);
      builder.match(PhpTokenTypes.chRBRACKET);
      type = PhpElementTypes.ARRAY_ACCESS_EXPRESSION;
    }
    else if (builder.compare(PhpTokenTypes.chLPAREN)) {
      type = Function.parseFunctionCallParamListOrCallable(builder, true);
    }
    else {
      // Nothing follows, so the literal stands alone without a wrapping node.
      outer.drop();
      return result;
    }
    outer.done(type);
    // Indexes and calls after the first are left to this call.
    return Array.tryParsingArrayDerefOrFunctionCall(builder, type, outer);
  }

  private static boolean isExit(String text) {
    return "exit".equalsIgnoreCase(text) || "die".equalsIgnoreCase(text);
  }

  /**
   * isset(...), empty(...) and eval(...): constructs that look like calls.
   */
  private static IElementType parseLanguageConstruct(PhpPsiBuilder builder) {
    // Construct names come as identifiers and are compared ignoring case.
    String name = builder.getTokenText();
    IElementType type;
    if ("isset".equalsIgnoreCase(name)) type = PhpElementTypes.ISSET_EXPRESSION;
    else if ("empty".equalsIgnoreCase(name)) type = PhpElementTypes.EMPTY_EXPRESSION;
    else if ("eval".equalsIgnoreCase(name)) type = PhpElementTypes.EVAL_EXPRESSION;
    else if (isExit(name)) type = PhpElementTypes.EXIT_EXPRESSION;
    else return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker construct = builder.mark();
    builder.advanceLexer();
    builder.match(PhpTokenTypes.chLPAREN);
    int count = parseIssetUnsetVariables(builder);
    // "exit(...)" lands here because this check runs before the one for a bare exit; only exit may
    // have an empty list.
    if (count == 0 && type != PhpElementTypes.EXIT_EXPRESSION) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    builder.match(PhpTokenTypes.chRPAREN);
    construct.done(type);
    return type;
  }

  /**
   * A name: a call, a static member, a class constant or a constant.
   */
  private static IElementType parseName(PhpPsiBuilder builder) {
    // "A::$field", unless a call follows it; the field's name is a name token, not a variable that is read
    PsiBuilder.Marker field = builder.mark();
    // Each failed condition leads to the rollback below, which undoes the partial reference.
    if (ClassReference.parse(builder) != PhpElementTypes.EMPTY_INPUT && builder.compareAndEat(PhpTokenTypes.SCOPE_RESOLUTION) &&
        builder.compare(PhpTokenTypes.VARIABLE) && builder.lookAhead() != PhpTokenTypes.chLPAREN) {
      builder.advanceLexer();
      field.done(PhpElementTypes.FIELD_REFERENCE);
      return Array.tryParsingArrayDerefOrFunctionCall(builder, PhpElementTypes.FIELD_REFERENCE, field);
    }
    field.rollbackTo();

    PsiBuilder.Marker call = builder.mark();
    // A call is tried before class constants and plain constants.
    IElementType result = Function.parse(builder);
    if (result != PhpElementTypes.EMPTY_INPUT) {
      call.done(result);
      return Array.tryParsingArrayDerefOrFunctionCall(builder, result, call);
    }
    call.drop();

    result = StaticClassConstant.parse(builder);
    if (result != PhpElementTypes.EMPTY_INPUT) {
      return result;
    }

    PsiBuilder.Marker member = builder.mark();
    // Reached when neither a field nor a class constant matched; "A::" followed by nothing usable
    // still becomes a CLASS_CONSTANT_REFERENCE, with an error.
    if (ClassReference.parse(builder) != PhpElementTypes.EMPTY_INPUT && builder.compare(PhpTokenTypes.SCOPE_RESOLUTION)) {
      // "A::$field" or "A::{expr}()"
      builder.advanceLexer();
      if (builder.compare(PhpTokenTypes.VARIABLE)) {
        builder.advanceLexer();
        member.done(PhpElementTypes.FIELD_REFERENCE);
        return Array.tryParsingArrayDerefOrFunctionCall(builder, PhpElementTypes.FIELD_REFERENCE, member);
      }
      builder.error(PhpParserErrors.expected(PhpBundle.message("identifier")));
      member.done(PhpElementTypes.CLASS_CONSTANT_REFERENCE);
      return PhpElementTypes.CLASS_CONSTANT_REFERENCE;
    }
    member.rollbackTo();

    PsiBuilder.Marker constant = builder.mark();
    if (StaticScalar.parseConstantReference(builder)) {
      constant.done(PhpElementTypes.CONSTANT_REF);
      return Array.tryParsingArrayDerefOrFunctionCall(builder, PhpElementTypes.CONSTANT_REF, constant);
    }
    // Nothing matched, so the name tokens are given back.
    constant.rollbackTo();
    return PhpElementTypes.EMPTY_INPUT;
  }

  /**
   * new ClassName [(args)] | new class [(args)] [extends ...] [implements ...] { members }
   *   | new $variable [(args)] | new (expression) [(args)]
   */
  private static IElementType parseNew(PhpPsiBuilder builder) {
    PsiBuilder.Marker newExpression = builder.mark();
    builder.advanceLexer();
    // Attributes are accepted after "new" for every form, as in "new #[A] class {}".
    Attributes.parseAttributesList(builder);
    if (builder.compare(PhpTokenTypes.kwCLASS)) {
      ClassDeclaration.parseAnonymous(builder);
    }
    else if (builder.compare(PhpTokenTypes.VARIABLE) || builder.compare(PhpTokenTypes.DOLLAR)) {
      PsiBuilder.Marker variable = builder.mark();
      IElementType result = Variable.parseVariableWithoutObjects(builder);
      variable.done(result);
      // Each "->", "?->" or "::" wraps the chain so far in a FIELD_REFERENCE; a "(" ends it and
      // becomes the constructor arguments, so "new $a->b()" builds the class named by "$a->b".
      while (builder.compareArrowOrNullsafeArrow() || builder.compare(PhpTokenTypes.SCOPE_RESOLUTION)) {
        variable = variable.precede();
        if (builder.compareArrowOrNullsafeArrow()) {
          // "?->" comes as "?" and an arrow, so the "?" is eaten first.
          builder.compareAndEat(PhpTokenTypes.opQUEST);
          builder.advanceLexer();
          // After an arrow the member is a name or a variable; after "::" only a variable.
          if (!builder.compareAndEat(PhpTokenTypes.IDENTIFIER)) parseVariableName(builder);
        }
        else {
          builder.advanceLexer();
          parseVariableName(builder);
        }
        variable.done(PhpElementTypes.FIELD_REFERENCE);
      }
      if (builder.compare(PhpTokenTypes.chLPAREN)) Function.parseFunctionCallParameterList(builder);
    }
    else if (builder.compare(PhpTokenTypes.chLPAREN)) {
      PsiBuilder.Marker parens = builder.mark();
      builder.advanceLexer();
      if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
      builder.match(PhpTokenTypes.chRPAREN);
      parens.done(PhpElementTypes.PARENTHESIZED_EXPRESSION);
      if (builder.compare(PhpTokenTypes.chLPAREN)) Function.parseFunctionCallParameterList(builder);
    }
    else {
      if (ClassReference.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getClassReferenceExpectedMessage());
      }
      if (builder.compare(PhpTokenTypes.chLPAREN)) Function.parseFunctionCallParameterList(builder);
    }
    newExpression.done(PhpElementTypes.NEW_EXPRESSION);
    // Indexes and calls may follow the whole new expression.
    return Array.tryParsingArrayDerefOrFunctionCall(builder, PhpElementTypes.NEW_EXPRESSION, newExpression);
  }

  private static void parseVariableName(PhpPsiBuilder builder) {
    if (builder.compare(PhpTokenTypes.VARIABLE)) {
      PsiBuilder.Marker variable = builder.mark();
      builder.advanceLexer();
      variable.done(PhpStubElementTypes.VARIABLE);
    }
    else {
      // Reports without consuming the token.
      builder.error(PhpParserErrors.expected(PhpTokenTypes.IDENTIFIER));
    }
  }

  /**
   * match (subject) { cond {, cond} => expr, ... default => expr [,] }
   */
  private static IElementType parseMatch(PhpPsiBuilder builder) {
    PsiBuilder.Marker match = builder.mark();
    builder.advanceLexer();
    builder.match(PhpTokenTypes.chLPAREN);
    if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
    builder.match(PhpTokenTypes.chRPAREN);
    builder.match(PhpTokenTypes.chLBRACE);
    // Stops at "}" or at the end of input.
    while (!builder.eof() && !builder.compare(PhpTokenTypes.chRBRACE)) {
      PsiBuilder.Marker arm = builder.mark();
      IElementType armType;
      if (builder.compareAndEat(PhpTokenTypes.kwDEFAULT)) {
        armType = PhpElementTypes.DEFAULT_MATCH_ARM;
        // "default," is allowed before the arrow
        builder.compareAndEat(PhpTokenTypes.opCOMMA);
      }
      else {
        armType = PhpElementTypes.MATCH_ARM;
        int conditions = ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, Expression.parse(builder),
                                                                                     Expression::parse, true);
        // With no condition and no "=>", one token is skipped and the arm dropped, so the loop
        // always advances on bad input.
        if (conditions == 0) {
          builder.error(PhpParserErrors.getExpressionExpectedMessage());
          // When "=>" follows, the arm is still built, with no conditions.
          if (!builder.compare(PhpTokenTypes.opHASH_ARRAY)) {
            arm.drop();
            builder.advanceLexer();
            continue;
          }
        }
      }
      builder.match(PhpTokenTypes.opHASH_ARRAY);
      if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
      arm.done(armType);
      // An arm without a following comma ends the list; after a trailing comma the loop sees "}"
      // and stops.
      if (!builder.compareAndEat(PhpTokenTypes.opCOMMA)) break;
    }
    builder.match(PhpTokenTypes.chRBRACE);
    match.done(PhpElementTypes.MATCH_EXPRESSION);
    return PhpElementTypes.MATCH_EXPRESSION;
  }
}
