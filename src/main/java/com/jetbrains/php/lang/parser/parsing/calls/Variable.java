package com.jetbrains.php.lang.parser.parsing.calls;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

/**
 * Variables and their member accesses. Every parse method leaves its outermost node open and
 * returns its type, so the caller closes the marker it opened at the same position.
 * <pre>
 * Variable ===> VariableWithoutObjects { (-> | ?->) MemberName [( args )] }
 * VariableWithoutObjects ===> $name | $ VariableWithoutObjects | ${ Expression } , each followed by any [ index ]
 * </pre>
 */
public class Variable {

  public static IElementType parse(PhpPsiBuilder builder) {
    PsiBuilder.Marker marker = builder.mark();
    IElementType result = parseVariableWithoutObjects(builder);
    if (result == PhpElementTypes.EMPTY_INPUT) {
      // Nothing was eaten; dropping the marker leaves no empty node.
      marker.drop();
      return result;
    }
    // Each access wraps everything before it: for "$a->b->c" the variable closes, then a
    // FIELD_REFERENCE over "$a->b", and the last member's node is left open for the caller.
    while (builder.compareArrowOrNullsafeArrow()) {
      marker.done(result);
      marker = marker.precede();
      result = parseMethodCall(builder, result);
    }
    marker.drop();
    return result;
  }

  /**
   * At "->": the member name and, when "(" follows, the argument list. Returns METHOD_REFERENCE
   * (or CALLABLE_METHOD for "->m(...)") or FIELD_REFERENCE.
   */
  public static IElementType parseMethodCall(PhpPsiBuilder builder, IElementType objectType) {
    // Precondition: compareArrowOrNullsafeArrow matched, so the arrow is eaten unchecked.
    builder.compareAndEat(PhpTokenTypes.opQUEST); // the "?" of "?->"
    builder.advanceLexer(); // ->
    if (builder.compare(PhpTokenTypes.IDENTIFIER) || builder.compare(PhpTokenTypes.tsKEYWORDS)) {
      // A keyword after the arrow names a member, e.g. "$o->class".
      if (!builder.compare(PhpTokenTypes.IDENTIFIER)) builder.remapToIdentifier();
      builder.advanceLexer();
    }
    else if (builder.compare(PhpTokenTypes.VARIABLE) || builder.compare(PhpTokenTypes.DOLLAR)) {
      // "$o->$name": the name is itself a variable
      PsiBuilder.Marker name = builder.mark();
      IElementType type = parseVariableWithoutObjects(builder);
      name.done(type);
    }
    else if (builder.compareAndEat(PhpTokenTypes.chLBRACE)) {
      if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
      builder.match(PhpTokenTypes.chRBRACE);
    }
    else {
      // Nothing after the arrow is eaten; the caller still closes a FIELD_REFERENCE over "$o->".
      builder.error(PhpParserErrors.expected(PhpTokenTypes.IDENTIFIER));
      return PhpElementTypes.FIELD_REFERENCE;
    }
    if (builder.compare(PhpTokenTypes.chLPAREN)) {
      return Function.parseFunctionCallParamListOrCallable(builder, false);
    }
    return PhpElementTypes.FIELD_REFERENCE;
  }

  public static IElementType parseVariableWithoutObjects(PhpPsiBuilder builder) {
    PsiBuilder.Marker marker = builder.mark();
    IElementType result = parseSimpleVariable(builder);
    if (result == PhpElementTypes.EMPTY_INPUT) {
      marker.drop();
      return result;
    }
    while (builder.compare(PhpTokenTypes.chLBRACKET)) {
      // Indexes nest: "$a[1][2]" gives one ARRAY_ACCESS_EXPRESSION inside another, the outer one
      // left open.
      marker.done(result);
      marker = marker.precede();
      builder.advanceLexer();
      PsiBuilder.Marker index = builder.mark();
      // The result is not checked: "$a[]" gets an empty ARRAY_INDEX and no error.
      Expression.parse(builder);
      index.done(PhpElementTypes.ARRAY_INDEX);
      builder.match(PhpTokenTypes.chRBRACKET);
      result = PhpElementTypes.ARRAY_ACCESS_EXPRESSION;
    }
    marker.drop();
    return result;
  }

  /**
   * The variable after "Class::". The class start marker is given up here. A plain variable is
   * left open for the caller; with indexes after it, the variable is closed, each index becomes an
   * ARRAY_INDEX node and ARRAY_ACCESS_EXPRESSION is returned for the node the caller opened before
   * the class. Any other result than the member type's variable is closed here.
   */
  public static IElementType parseVariableWithoutObjects(PhpPsiBuilder builder, PsiBuilder.Marker classStart, IElementType memberType) {
    classStart.drop();
    PsiBuilder.Marker marker = builder.mark();
    IElementType result = parseSimpleVariable(builder);
    if (result == PhpElementTypes.EMPTY_INPUT || !builder.compare(PhpTokenTypes.chLBRACKET)) {
      marker.drop();
      return result;
    }
    // Here indexes do not nest: "A::$v[1][2]" closes VARIABLE over "$v", and both ARRAY_INDEX
    // nodes sit beside it under the caller's node.
    marker.done(result);
    while (builder.compare(PhpTokenTypes.chLBRACKET)) {
      builder.advanceLexer();
      PsiBuilder.Marker index = builder.mark();
      Expression.parse(builder);
      index.done(PhpElementTypes.ARRAY_INDEX);
      builder.match(PhpTokenTypes.chRBRACKET);
    }
    return PhpElementTypes.ARRAY_ACCESS_EXPRESSION;
  }

  /**
   * "$name", "$$name" or "${expr}" without indexes; returns VARIABLE for the caller to close.
   */
  private static IElementType parseSimpleVariable(PhpPsiBuilder builder) {
    if (builder.compareAndEat(PhpTokenTypes.VARIABLE)) {
      return PhpStubElementTypes.VARIABLE;
    }
    if (!builder.compare(PhpTokenTypes.DOLLAR)) {
      return PhpElementTypes.EMPTY_INPUT;
    }
    builder.advanceLexer();
    if (builder.compareAndEat(PhpTokenTypes.chLBRACE)) {
      if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
      builder.match(PhpTokenTypes.chRBRACE);
      return PhpStubElementTypes.VARIABLE;
    }
    // For "$$name" the inner variable is closed here and the outer one left open, one level per
    // "$".
    PsiBuilder.Marker inner = builder.mark();
    IElementType innerType = parseSimpleVariable(builder);
    if (innerType == PhpElementTypes.EMPTY_INPUT) {
      inner.drop();
      // The "$" is already eaten, so VARIABLE is still returned after the error.
      builder.error(PhpParserErrors.expected(PhpTokenTypes.VARIABLE));
    }
    else {
      inner.done(innerType);
    }
    return PhpStubElementTypes.VARIABLE;
  }
}
