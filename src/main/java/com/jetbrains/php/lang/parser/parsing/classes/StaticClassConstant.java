/*
 * Parses a class constant reference such as "A::B", then any chain of array access and arrow calls
 * that follows it. A failed attempt rolls back to its starting marker and returns EMPTY_INPUT, so
 * other parsers can read the same tokens. Each chained step wraps the previous node using precede,
 * so nodes nest from left to right.
 */
package com.jetbrains.php.lang.parser.parsing.classes;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.calls.Variable;
import com.jetbrains.php.lang.parser.parsing.expressions.primary.Array;

public class StaticClassConstant {

  /**
   * Any keyword or identifier is accepted as the constant name after "::".
   */
  public static final TokenSet NN = TokenSet.orSet(PhpTokenTypes.tsKEYWORDS, TokenSet.create(PhpTokenTypes.IDENTIFIER));

  public static IElementType parse(PhpPsiBuilder builder) {
    PsiBuilder.Marker classConstantReference = builder.mark();

    IElementType emptyInput = doParseClassConstantReference(builder);
    if (emptyInput == PhpElementTypes.EMPTY_INPUT) {
      // doParseClassConstantReference may already have eaten the class reference and "::". The
      // rollback undoes that.
      classConstantReference.rollbackTo();
      return PhpElementTypes.EMPTY_INPUT;
    }

    classConstantReference.done(PhpElementTypes.CLASS_CONSTANT_REFERENCE);

    // Repeats while an arrow, a nullsafe arrow or a bracket follows, each pass extending the
    // marker it is handed.
    while (builder.compareArrowOrNullsafeArrow() ||
           builder.compare(PhpTokenTypes.chLBRACKET)) {
      classConstantReference = Array.tryParsingArrayDeref(builder, classConstantReference);
      classConstantReference = tryParseClassMember(builder, classConstantReference);
    }

    return PhpElementTypes.CLASS_CONSTANT_REFERENCE;
  }

  public static IElementType doParseClassConstantReference(PhpPsiBuilder builder) {
    IElementType classReference = ClassReference.parse(builder);
    if (classReference == PhpElementTypes.EMPTY_INPUT) return PhpElementTypes.EMPTY_INPUT;

    if (builder.compareAndEat(PhpTokenTypes.SCOPE_RESOLUTION)) {
      // "A::foo(" is excluded here because the parenthesis makes it a static call rather than a
      // constant.
      if (builder.compare(NN) && builder.lookAhead() != PhpTokenTypes.chLPAREN) {
        builder.match(NN);
      }
      else {
        return PhpElementTypes.EMPTY_INPUT;
      }
    }
    else {
      return PhpElementTypes.EMPTY_INPUT;
    }
    return PhpElementTypes.CLASS_CONSTANT_REFERENCE;
  }

  private static PsiBuilder.Marker tryParseClassMember(PhpPsiBuilder builder, PsiBuilder.Marker classConstantReference) {
    // allow e.g.  "A::B->c()"
    while (builder.compareArrowOrNullsafeArrow()) {
      // The new marker starts where the previous node starts. For "A::B->c()", the call node
      // therefore contains the CLASS_CONSTANT_REFERENCE for "A::B".
      classConstantReference = classConstantReference.precede();
      IElementType type = Variable.parseMethodCall(builder, PhpElementTypes.EMPTY_INPUT);
      classConstantReference.done(type);
    }
    return classConstantReference;
  }
}
