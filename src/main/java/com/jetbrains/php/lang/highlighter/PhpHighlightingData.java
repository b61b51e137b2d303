package com.jetbrains.php.lang.highlighter;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * The highlighting keys of PHP code. Each falls back to the matching shared language key, or to a
 * more general PHP key; PHP_SCRIPTING is the background laid under PHP code in a template.
 */
public final class PhpHighlightingData {
  /**
   * The string is the name color schemes store the attributes under, so renaming a key drops its
   * colors from existing schemes. With no fallback, PHP_SCRIPTING shows only what a scheme sets,
   * and that shows under every PHP token.
   */
  public static final TextAttributesKey PHP_SCRIPTING = createTextAttributesKey("PHP_SCRIPTING");
  /**
   * Falls back to the shared keyword key, not to PHP_KEYWORD. A scheme that changes only
   * PHP_KEYWORD leaves PHP tags as they were.
   */
  public static final TextAttributesKey PHP_TAG = createTextAttributesKey("PHP_TAG", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey KEYWORD = createTextAttributesKey("PHP_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey IDENTIFIER = createTextAttributesKey("PHP_IDENTIFIER", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey VAR = createTextAttributesKey("PHP_VAR", DefaultLanguageHighlighterColors.LOCAL_VARIABLE);
  /**
   * A key used as a fallback must be declared above its user, or the initializer is an illegal
   * forward reference. Falling back to PHP_VAR means a scheme that sets only PHP_VAR also colors
   * variable variables and $this.
   */
  public static final TextAttributesKey VAR_VAR = createTextAttributesKey("PHP_VAR_VAR", VAR);
  public static final TextAttributesKey THIS_VAR = createTextAttributesKey("PHP_THIS_VAR", VAR);
  public static final TextAttributesKey PARAMETER = createTextAttributesKey("PHP_PARAMETER", DefaultLanguageHighlighterColors.PARAMETER);
  public static final TextAttributesKey CONSTANT = createTextAttributesKey("PHP_CONSTANT", DefaultLanguageHighlighterColors.CONSTANT);
  public static final TextAttributesKey PREDEFINED_SYMBOL = createTextAttributesKey("PHP_PREDEFINED_SYMBOL", DefaultLanguageHighlighterColors.PREDEFINED_SYMBOL);
  public static final TextAttributesKey NUMBER = createTextAttributesKey("PHP_NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey STRING = createTextAttributesKey("PHP_STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey ESCAPE_SEQUENCE = createTextAttributesKey("PHP_ESCAPE_SEQUENCE", DefaultLanguageHighlighterColors.VALID_STRING_ESCAPE);
  public static final TextAttributesKey INVALID_ESCAPE_SEQUENCE = createTextAttributesKey("PHP_INVALID_ESCAPE_SEQUENCE", DefaultLanguageHighlighterColors.INVALID_STRING_ESCAPE);
  /**
   * Falls back to the shared keyword key, independent of PHP_KEYWORD, in the same way as PHP_TAG
   * and PRIMITIVE_TYPE_HINT.
   */
  public static final TextAttributesKey HEREDOC_ID = createTextAttributesKey("PHP_HEREDOC_ID", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey HEREDOC_CONTENT = createTextAttributesKey("PHP_HEREDOC_CONTENT", DefaultLanguageHighlighterColors.STRING);
  /**
   * Falls back to the shared string key, not PHP_STRING, so a change to PHP_STRING does not reach
   * backtick commands.
   */
  public static final TextAttributesKey EXEC_COMMAND = createTextAttributesKey("PHP_EXEC_COMMAND", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey COMMENT = createTextAttributesKey("PHP_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey DOC_COMMENT = createTextAttributesKey("PHP_DOC_COMMENT", DefaultLanguageHighlighterColors.DOC_COMMENT);
  public static final TextAttributesKey DOC_TAG = createTextAttributesKey("PHP_DOC_TAG", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG);
  public static final TextAttributesKey DOC_IDENTIFIER = createTextAttributesKey("PHP_DOC_IDENTIFIER", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG_VALUE);
  /**
   * Each doc comment value key falls back to the shared tag value key on its own. Setting
   * DOC_IDENTIFIER does not change parameters, variables, properties or methods.
   */
  public static final TextAttributesKey DOC_PARAMETER = createTextAttributesKey("PHP_DOC_PARAMETER", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG_VALUE);
  public static final TextAttributesKey DOC_VAR = createTextAttributesKey("PHP_DOC_VAR", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG_VALUE);
  public static final TextAttributesKey DOC_PROPERTY_IDENTIFIER = createTextAttributesKey("PHP_DOC_PROPERTY_IDENTIFIER", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG_VALUE);
  public static final TextAttributesKey DOC_METHOD_IDENTIFIER = createTextAttributesKey("PHP_DOC_METHOD_IDENTIFIER", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG_VALUE);
  public static final TextAttributesKey DOC_MARKUP = createTextAttributesKey("PHP_DOC_MARKUP", DefaultLanguageHighlighterColors.DOC_COMMENT_MARKUP);
  public static final TextAttributesKey OPERATION_SIGN = createTextAttributesKey("PHP_OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN);
  public static final TextAttributesKey PHP_CONCATENATION = createTextAttributesKey("PHP_CONCATENATION", OPERATION_SIGN);
  public static final TextAttributesKey BRACES = createTextAttributesKey("PHP_BRACES", DefaultLanguageHighlighterColors.BRACES);
  public static final TextAttributesKey BRACKETS = createTextAttributesKey("PHP_BRACKETS", DefaultLanguageHighlighterColors.BRACKETS);
  public static final TextAttributesKey PARENTHESES = createTextAttributesKey("PHP_PARENTHESES", DefaultLanguageHighlighterColors.PARENTHESES);
  public static final TextAttributesKey COMMA = createTextAttributesKey("PHP_COMMA", DefaultLanguageHighlighterColors.COMMA);
  public static final TextAttributesKey SEMICOLON = createTextAttributesKey("PHP_SEMICOLON", DefaultLanguageHighlighterColors.SEMICOLON);
  public static final TextAttributesKey ATTRIBUTE = createTextAttributesKey("PHP_ATTRIBUTE", DefaultLanguageHighlighterColors.METADATA);
  /**
   * Falls back to the shared parameter key, not PHP_PARAMETER.
   */
  public static final TextAttributesKey NAMED_ARGUMENT = createTextAttributesKey("PHP_NAMED_ARGUMENT", DefaultLanguageHighlighterColors.PARAMETER);
  public static final TextAttributesKey BAD_CHARACTER = createTextAttributesKey("PHP_BAD_CHARACTER", HighlighterColors.BAD_CHARACTER);
  public static final TextAttributesKey FUNCTION = createTextAttributesKey("PHP_FUNCTION", DefaultLanguageHighlighterColors.FUNCTION_DECLARATION);
  public static final TextAttributesKey FUNCTION_CALL = createTextAttributesKey("PHP_FUNCTION_CALL", DefaultLanguageHighlighterColors.FUNCTION_CALL);
  public static final TextAttributesKey CLASS = createTextAttributesKey("PHP_CLASS", DefaultLanguageHighlighterColors.CLASS_NAME);
  public static final TextAttributesKey INTERFACE = createTextAttributesKey("PHP_INTERFACE", DefaultLanguageHighlighterColors.INTERFACE_NAME);
  public static final TextAttributesKey ALIAS_REFERENCE = createTextAttributesKey("PHP_ALIAS_REFERENCE", DefaultLanguageHighlighterColors.CLASS_REFERENCE);
  public static final TextAttributesKey PRIMITIVE_TYPE_HINT = createTextAttributesKey("PHP_PRIMITIVE_TYPE_HINT", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey GOTO_LABEL = createTextAttributesKey("PHP_GOTO_LABEL", DefaultLanguageHighlighterColors.LABEL);
  public static final TextAttributesKey INSTANCE_METHOD_CALL = createTextAttributesKey("PHP_INSTANCE_METHOD_CALL", DefaultLanguageHighlighterColors.INSTANCE_METHOD);
  /**
   * The protected and private variants follow PHP_INSTANCE_METHOD_CALL until a scheme sets them.
   */
  public static final TextAttributesKey PROTECTED_INSTANCE_METHOD_CALL = createTextAttributesKey("PHP_PROTECTED_INSTANCE_METHOD_CALL", INSTANCE_METHOD_CALL);
  public static final TextAttributesKey PRIVATE_INSTANCE_METHOD_CALL = createTextAttributesKey("PHP_PRIVATE_INSTANCE_METHOD_CALL", INSTANCE_METHOD_CALL);
  public static final TextAttributesKey STATIC_METHOD_CALL = createTextAttributesKey("PHP_STATIC_METHOD_CALL", DefaultLanguageHighlighterColors.STATIC_METHOD);
  public static final TextAttributesKey INSTANCE_FIELD = createTextAttributesKey("PHP_INSTANCE_FIELD", DefaultLanguageHighlighterColors.INSTANCE_FIELD);
  /**
   * The protected and private variants follow PHP_INSTANCE_FIELD until a scheme sets them.
   */
  public static final TextAttributesKey PROTECTED_INSTANCE_FIELD = createTextAttributesKey("PHP_PROTECTED_INSTANCE_FIELD", INSTANCE_FIELD);
  public static final TextAttributesKey PRIVATE_INSTANCE_FIELD = createTextAttributesKey("PHP_PRIVATE_INSTANCE_FIELD", INSTANCE_FIELD);
  public static final TextAttributesKey STATIC_FIELD = createTextAttributesKey("PHP_STATIC_FIELD", DefaultLanguageHighlighterColors.STATIC_FIELD);
  /**
   * Falls back to the shared instance field key, not PHP_INSTANCE_FIELD, so setting PHP fields
   * does not reach magic member access.
   */
  public static final TextAttributesKey MAGIC_MEMBER_ACCESS = createTextAttributesKey("PHP_MAGIC_MEMBER_ACCESS", DefaultLanguageHighlighterColors.INSTANCE_FIELD);

  /**
   * Holds constants only and is never instantiated.
   */
  private PhpHighlightingData() {
  }
}
