// Stand-in for the IDE platform's DefaultLanguageHighlighterColors: the shared keys languages fall back to.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public interface DefaultLanguageHighlighterColors {
  /**
   * No key here names a fallback key; in the platform many of these do and show what their
   * fallback shows.
   */
  TextAttributesKey TEMPLATE_LANGUAGE_COLOR = createTextAttributesKey("DEFAULT_TEMPLATE_LANGUAGE_COLOR");
  TextAttributesKey IDENTIFIER = createTextAttributesKey("DEFAULT_IDENTIFIER");
  TextAttributesKey NUMBER = createTextAttributesKey("DEFAULT_NUMBER");
  TextAttributesKey KEYWORD = createTextAttributesKey("DEFAULT_KEYWORD");
  TextAttributesKey STRING = createTextAttributesKey("DEFAULT_STRING");
  TextAttributesKey BLOCK_COMMENT = createTextAttributesKey("DEFAULT_BLOCK_COMMENT");
  TextAttributesKey LINE_COMMENT = createTextAttributesKey("DEFAULT_LINE_COMMENT");
  TextAttributesKey DOC_COMMENT = createTextAttributesKey("DEFAULT_DOC_COMMENT");
  TextAttributesKey OPERATION_SIGN = createTextAttributesKey("DEFAULT_OPERATION_SIGN");
  TextAttributesKey BRACES = createTextAttributesKey("DEFAULT_BRACES");
  TextAttributesKey DOT = createTextAttributesKey("DEFAULT_DOT");
  TextAttributesKey SEMICOLON = createTextAttributesKey("DEFAULT_SEMICOLON");
  TextAttributesKey COMMA = createTextAttributesKey("DEFAULT_COMMA");
  TextAttributesKey PARENTHESES = createTextAttributesKey("DEFAULT_PARENTHS");
  TextAttributesKey BRACKETS = createTextAttributesKey("DEFAULT_BRACKETS");
  TextAttributesKey LABEL = createTextAttributesKey("DEFAULT_LABEL");
  TextAttributesKey CONSTANT = createTextAttributesKey("DEFAULT_CONSTANT");
  /**
   * The platform's LOCAL_VARIABLE falls back to IDENTIFIER; here it has no fallback.
   */
  TextAttributesKey LOCAL_VARIABLE = createTextAttributesKey("DEFAULT_LOCAL_VARIABLE");
  TextAttributesKey GLOBAL_VARIABLE = createTextAttributesKey("DEFAULT_GLOBAL_VARIABLE");
  TextAttributesKey FUNCTION_DECLARATION = createTextAttributesKey("DEFAULT_FUNCTION_DECLARATION");
  TextAttributesKey FUNCTION_CALL = createTextAttributesKey("DEFAULT_FUNCTION_CALL");
  TextAttributesKey PARAMETER = createTextAttributesKey("DEFAULT_PARAMETER");
  TextAttributesKey CLASS_NAME = createTextAttributesKey("DEFAULT_CLASS_NAME");
  TextAttributesKey INTERFACE_NAME = createTextAttributesKey("DEFAULT_INTERFACE_NAME");
  /**
   * The platform's CLASS_REFERENCE falls back to CLASS_NAME; here it has none.
   */
  TextAttributesKey CLASS_REFERENCE = createTextAttributesKey("DEFAULT_CLASS_REFERENCE");
  TextAttributesKey INSTANCE_METHOD = createTextAttributesKey("DEFAULT_INSTANCE_METHOD");
  TextAttributesKey INSTANCE_FIELD = createTextAttributesKey("DEFAULT_INSTANCE_FIELD");
  TextAttributesKey STATIC_METHOD = createTextAttributesKey("DEFAULT_STATIC_METHOD");
  TextAttributesKey STATIC_FIELD = createTextAttributesKey("DEFAULT_STATIC_FIELD");
  TextAttributesKey DOC_COMMENT_MARKUP = createTextAttributesKey("DEFAULT_DOC_MARKUP");
  TextAttributesKey DOC_COMMENT_TAG = createTextAttributesKey("DEFAULT_DOC_COMMENT_TAG");
  TextAttributesKey DOC_COMMENT_TAG_VALUE = createTextAttributesKey("DEFAULT_DOC_COMMENT_TAG_VALUE");
  TextAttributesKey VALID_STRING_ESCAPE = createTextAttributesKey("DEFAULT_VALID_STRING_ESCAPE");
  TextAttributesKey INVALID_STRING_ESCAPE = createTextAttributesKey("DEFAULT_INVALID_STRING_ESCAPE");
  TextAttributesKey PREDEFINED_SYMBOL = createTextAttributesKey("DEFAULT_PREDEFINED_SYMBOL");
  TextAttributesKey METADATA = createTextAttributesKey("DEFAULT_METADATA");
  TextAttributesKey MARKUP_TAG = createTextAttributesKey("DEFAULT_TAG");
  TextAttributesKey HIGHLIGHTED_REFERENCE = createTextAttributesKey("DEFAULT_HIGHLIGHTED_REFERENCE");
}
