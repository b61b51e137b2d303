// Stand-in for the IDE platform's JSON parser: builds objects, arrays, properties and literals from the JSON tokens.
package com.intellij.json;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import static com.intellij.json.JsonElementTypes.*;

public class JsonParser implements PsiParser {
  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      if (!parseValue(builder)) {
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error("value expected");
      }
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static boolean parseValue(PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    if (type == L_CURLY) {
      parseObject(builder);
    }
    else if (type == L_BRACKET) {
      parseArray(builder);
    }
    else if (type == DOUBLE_QUOTED_STRING || type == SINGLE_QUOTED_STRING) {
      literal(builder, STRING_LITERAL);
    }
    else if (type == NUMBER) {
      literal(builder, NUMBER_LITERAL);
    }
    else if (type == TRUE || type == FALSE) {
      literal(builder, BOOLEAN_LITERAL);
    }
    else if (type == NULL) {
      literal(builder, NULL_LITERAL);
    }
    else if (type == IDENTIFIER) {
      literal(builder, REFERENCE_EXPRESSION);
    }
    else {
      return false;
    }
    return true;
  }

  private static void literal(PsiBuilder builder, IElementType nodeType) {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(nodeType);
  }

  private static void parseObject(PsiBuilder builder) {
    PsiBuilder.Marker object = builder.mark();
    builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() != R_CURLY) {
      if (!parseProperty(builder)) {
        builder.error("property expected");
        if (builder.getTokenType() != COMMA) builder.advanceLexer();
      }
      if (builder.getTokenType() == COMMA) {
        builder.advanceLexer();
      }
      else if (builder.getTokenType() != R_CURLY) {
        builder.error("',' or '}' expected");
        if (builder.getTokenType() == L_BRACKET || builder.getTokenType() == L_CURLY) break;
      }
    }
    if (builder.getTokenType() == R_CURLY) builder.advanceLexer();
    else builder.error("'}' expected");
    object.done(OBJECT);
  }

  private static boolean parseProperty(PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    if (type != DOUBLE_QUOTED_STRING && type != SINGLE_QUOTED_STRING && type != IDENTIFIER && type != NUMBER) return false;
    PsiBuilder.Marker property = builder.mark();
    literal(builder, type == IDENTIFIER || type == NUMBER ? REFERENCE_EXPRESSION : STRING_LITERAL);
    if (builder.getTokenType() == COLON) {
      builder.advanceLexer();
      if (!parseValue(builder)) builder.error("value expected");
    }
    else {
      builder.error("':' expected");
    }
    property.done(PROPERTY);
    return true;
  }

  private static void parseArray(PsiBuilder builder) {
    PsiBuilder.Marker array = builder.mark();
    builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() != R_BRACKET) {
      if (!parseValue(builder)) {
        builder.error("value expected");
        if (builder.getTokenType() != COMMA) builder.advanceLexer();
      }
      if (builder.getTokenType() == COMMA) {
        builder.advanceLexer();
      }
      else if (builder.getTokenType() != R_BRACKET) {
        builder.error("',' or ']' expected");
      }
    }
    if (builder.getTokenType() == R_BRACKET) builder.advanceLexer();
    else builder.error("']' expected");
    array.done(ARRAY);
  }
}
