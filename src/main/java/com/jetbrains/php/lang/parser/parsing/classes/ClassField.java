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
 * ClassFields ===> [Attributes] Modifiers [Type] $name [= Expression] {, $name [= Expression]} ;
 * <p>
 * At least one modifier is needed. Builds CLASS_FIELDS around the modifier list, the FIELD_TYPE
 * and one CLASS_FIELD per variable; returns EMPTY_INPUT with nothing consumed otherwise.
 */
public class ClassField {
  private static final ParserPart FIELD = builder -> {
    // The variable check comes before mark, so no marker is opened for a non-variable.
    if (!builder.compare(PhpTokenTypes.VARIABLE)) return PhpElementTypes.EMPTY_INPUT;
    PsiBuilder.Marker field = builder.mark();
    builder.advanceLexer();
    // The initializer is optional; only a "=" with nothing after it is reported.
    if (builder.compareAndEat(PhpTokenTypes.opASGN) && Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
      builder.error(PhpParserErrors.expected(PhpBundle.message("initializer")));
    }
    field.done(PhpStubElementTypes.CLASS_FIELD);
    return PhpStubElementTypes.CLASS_FIELD;
  };

  public static IElementType parse(PhpPsiBuilder builder) {
    PsiBuilder.Marker fields = builder.mark();
    Attributes.parseAttributesList(builder);
    // Without a modifier this is not a field declaration; "var" counts as one.
    if (ClassMemberModifiers.parseVariableModifiers(builder) == 0) {
      fields.rollbackTo();
      return PhpElementTypes.EMPTY_INPUT;
    }
    if (!builder.compare(PhpTokenTypes.VARIABLE)) {
      // Also rolls back when a type parses but no variable follows it.
      if (TypeDeclaration.parseType(builder, PhpElementTypes.FIELD_TYPE) == PhpElementTypes.EMPTY_INPUT ||
          !builder.compare(PhpTokenTypes.VARIABLE)) {
        // not a field: a method or constant with the same modifiers
        fields.rollbackTo();
        return PhpElementTypes.EMPTY_INPUT;
      }
    }
    // The current token is a variable here, so the lead FIELD is never EMPTY_INPUT.
    ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, FIELD.parse(builder), FIELD, false);
    builder.match(PhpTokenTypes.opSEMICOLON);
    fields.done(PhpElementTypes.CLASS_FIELDS);
    return PhpElementTypes.CLASS_FIELDS;
  }
}
