package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.ParserPart;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * The elements between the brackets of an array literal or a list():
 * <pre>
 * ArrayElement ===> [Expression =>] [&] Expression | ... Expression | (empty, in list destructuring)
 * </pre>
 * A keyed element becomes HASH_ARRAY_ELEMENT holding ARRAY_KEY and ARRAY_VALUE, a plain one ARRAY_VALUE.
 */
public class StaticArrayPairList {
  private static final ParserPart ELEMENT = StaticArrayPairList::parseElement;

  /**
   * Returns the number of elements; empty slots, as in "[, $b] = $a", are allowed.
   */
  public static int parse(PhpPsiBuilder builder) {
    // An empty list ends here with zero elements, because the helper takes the first element
    // already parsed.
    if (builder.compare(PhpTokenTypes.chRPAREN) || builder.compare(PhpTokenTypes.chRBRACKET)) return 0;
    return ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, ELEMENT.parse(builder), ELEMENT, true, true);
  }

  private static IElementType parseElement(PhpPsiBuilder builder) {
    // A closing bracket or a comma here is an empty slot: nothing is consumed and no node is made.
    if (builder.compare(PhpTokenTypes.chRPAREN) || builder.compare(PhpTokenTypes.chRBRACKET) || builder.compare(PhpTokenTypes.opCOMMA)) {
      return PhpElementTypes.EMPTY_INPUT;
    }
    PsiBuilder.Marker element = builder.mark();
    // Both markers open before the first expression, because only the token after it shows whether
    // it is a key (under HASH_ARRAY_ELEMENT) or a plain value.
    PsiBuilder.Marker value = builder.mark();
    // "...$x" and "&$x" cannot be keys, so the element ends as a plain value and the outer marker
    // is dropped.
    if (builder.compareAndEat(PhpTokenTypes.opVARIADIC) || builder.compareAndEat(PhpTokenTypes.opBIT_AND)) {
      if (parseValue(builder) == PhpElementTypes.EMPTY_INPUT) builder.error(PhpParserErrors.getExpressionExpectedMessage());
      value.done(PhpElementTypes.ARRAY_VALUE);
      element.drop();
      return PhpElementTypes.ARRAY_VALUE;
    }
    IElementType first = parseValue(builder);
    if (first == PhpElementTypes.EMPTY_INPUT) {
      value.drop();
      element.drop();
      return PhpElementTypes.EMPTY_INPUT;
    }
    if (!builder.compare(PhpTokenTypes.opHASH_ARRAY)) {
      value.done(PhpElementTypes.ARRAY_VALUE);
      element.drop();
      return PhpElementTypes.ARRAY_VALUE;
    }
    // The first expression was a key. The "=>" is consumed next, and the value may take "&", as in
    // "'k' => &$v".
    value.done(PhpElementTypes.ARRAY_KEY);
    builder.advanceLexer();
    PsiBuilder.Marker hashValue = builder.mark();
    builder.compareAndEat(PhpTokenTypes.opBIT_AND);
    // "'k' =>" with nothing after it still makes the hash element, with an error at the missing
    // value.
    if (parseValue(builder) == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.getExpressionExpectedMessage());
    }
    hashValue.done(PhpElementTypes.ARRAY_VALUE);
    element.done(PhpElementTypes.HASH_ARRAY_ELEMENT);
    return PhpElementTypes.HASH_ARRAY_ELEMENT;
  }

  private static IElementType parseValue(PhpPsiBuilder builder) {
    return Expression.parse(builder);
  }
}
