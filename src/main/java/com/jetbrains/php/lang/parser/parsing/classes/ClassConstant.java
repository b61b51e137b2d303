package com.jetbrains.php.lang.parser.parsing.classes;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.ParserPart;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.Attributes;
import com.jetbrains.php.lang.parser.parsing.TypeDeclaration;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;

/**
 * ClassConstants ===> [Attributes] Modifiers const [Type] NAME = Expression {, NAME = Expression} ;
 * <p>
 * Builds CLASS_CONSTANTS around the modifier list and one CLASS_CONST per name; returns EMPTY_INPUT
 * with nothing consumed when no "const" follows the attributes and modifiers.
 */
public class ClassConstant {
  /**
   * One "NAME = Expression" item; builds nothing and returns EMPTY_INPUT when no name is there.
   */
  private static final ParserPart CONSTANT = builder -> {
    PsiBuilder.Marker constant = builder.mark();
    // Dropping rather than finishing the marker leaves no empty CLASS_CONST node behind.
    if (!parseConstantName(builder, true)) {
      constant.drop();
      return PhpElementTypes.EMPTY_INPUT;
    }
    // A missing "=" does not stop the initializer from being parsed.
    builder.match(PhpTokenTypes.opASGN);
    if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.expected(PhpBundle.message("initializer")));
    }
    constant.done(PhpStubElementTypes.CLASS_CONST);
    return PhpStubElementTypes.CLASS_CONST;
  };

  public static IElementType parse(PhpPsiBuilder builder) {
    PsiBuilder.Marker constants = builder.mark();
    Attributes.parseAttributesList(builder);
    ClassMemberModifiers.parseVariableModifiers(builder);
    // Rolling back undoes the attributes and modifiers too, so the method and field parsers can
    // read the same tokens again.
    if (!builder.compareAndEat(PhpTokenTypes.kwCONST)) {
      constants.rollbackTo();
      return PhpElementTypes.EMPTY_INPUT;
    }
    // a typed constant: the type is followed by the name, not by "="
    if (builder.lookAhead() != PhpTokenTypes.opASGN && !builder.compare(PhpTokenTypes.opASGN)) {
      // Example: in "const int X = 1" the token after "int" is "X", so "int" is a type; in "const
      // X = 1" the next token is "=", so no type is parsed.
      TypeDeclaration.parseType(builder, PhpElementTypes.FIELD_TYPE);
    }
    // The first constant is parsed here and passed in as the lead item; a count of 0 means no name
    // at all.
    int count = ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, CONSTANT.parse(builder), CONSTANT, false);
    if (count == 0) {
      builder.error(PhpParserErrors.expected(PhpBundle.message("identifier")));
    }
    builder.match(PhpTokenTypes.opSEMICOLON);
    constants.done(PhpElementTypes.CLASS_CONSTANTS);
    return PhpElementTypes.CLASS_CONSTANTS;
  }

  /**
   * Eats a constant name; with keywordsAllowed a keyword (as in "const LIST = 1") is taken as the
   * name too. Returns whether a name was eaten.
   */
  public static boolean parseConstantName(PhpPsiBuilder builder, boolean keywordsAllowed) {
    if (builder.compareAndEat(PhpTokenTypes.IDENTIFIER)) return true;
    if (keywordsAllowed && builder.compare(PhpTokenTypes.tsKEYWORDS)) {
      // Retypes the keyword token so the tree sees a name rather than a keyword.
      builder.remapToIdentifier();
      builder.advanceLexer();
      return true;
    }
    return false;
  }
}
