/*
 * Builds the PHP code style preset named Drupal. It first lets the base PHP preset apply its own
 * values, then overrides common, PHP-specific and indent settings for margin, indentation,
 * spacing, braces, arrays, PHPDoc and blank lines. Any setting not assigned here keeps what the
 * base class or the incoming settings held. Unlike the CSS and JS presets, its name comes from a
 * fixed string rather than a bundle message.
 */
package com.jetbrains.php.drupal.codeStyle;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.formatter.PhpPredefinedCodeStyleBase;

public class DrupalPredefinedCodeStyle extends PhpPredefinedCodeStyleBase {

  /**
   * The preset name is shown as-is, so it is marked as not needing translation.
   */
  @NlsSafe
  private static final String DRUPAL = "Drupal";

  public DrupalPredefinedCodeStyle() {
    super(DRUPAL);
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    // The base call must come first so that every assignment below runs after it. If it were moved
    // to the end, any value the base sets for the same field would replace the one set here.
    super.apply(settings);
    CommonCodeStyleSettings commonSettings = settings.getCommonSettings(getLanguage());

    commonSettings.RIGHT_MARGIN = 80;
    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);

    // Two columns per indent level and per continuation line, spaces only, with smart tabs off.
    CommonCodeStyleSettings.IndentOptions indentOptions = settings.getIndentOptions(PhpFileType.INSTANCE);
    indentOptions.INDENT_SIZE = 2;
    indentOptions.TAB_SIZE = 2;
    indentOptions.USE_TAB_CHARACTER = false;
    indentOptions.SMART_TABS = false;
    indentOptions.CONTINUATION_INDENT_SIZE = 2;

    //Wrapping and Braces preferences
    commonSettings.CLASS_BRACE_STYLE = CommonCodeStyleSettings.END_OF_LINE;
    commonSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS = true;

    commonSettings.SPACE_AROUND_LOGICAL_OPERATORS = true;
    commonSettings.SPACE_AROUND_EQUALITY_OPERATORS = true;
    commonSettings.SPACE_AROUND_RELATIONAL_OPERATORS = true;
    commonSettings.SPACE_AROUND_BITWISE_OPERATORS = true;
    commonSettings.SPACE_AROUND_ADDITIVE_OPERATORS = true;
    commonSettings.SPACE_AROUND_MULTIPLICATIVE_OPERATORS = true;
    commonSettings.SPACE_AROUND_SHIFT_OPERATORS = true;
    // Unary operators, including the not operator, get no surrounding space, so `! $a` becomes
    // `!$a`. A type cast keeps one space after it, as in `(int) $x`.
    commonSettings.SPACE_AROUND_UNARY_OPERATOR = false;
    phpSettings.SPACE_BEFORE_UNARY_NOT = false;
    phpSettings.SPACE_AFTER_UNARY_NOT = false;
    commonSettings.SPACE_AFTER_TYPE_CAST = true;
    commonSettings.SPACE_BEFORE_IF_PARENTHESES = true;
    commonSettings.SPACE_BEFORE_FOR_PARENTHESES = true;
    commonSettings.SPACE_BEFORE_WHILE_PARENTHESES = true;
    commonSettings.SPACE_BEFORE_SWITCH_PARENTHESES = true;

    // Braces are forced around every if, while, do-while and for body, so a single-statement body
    // gets a block added.
    commonSettings.IF_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.WHILE_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.DOWHILE_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.FOR_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.ELSE_ON_NEW_LINE = true;
    commonSettings.WHILE_ON_NEW_LINE = false;
    commonSettings.INDENT_CASE_FROM_SWITCH = true;

    commonSettings.BRACE_STYLE = CommonCodeStyleSettings.END_OF_LINE;
    commonSettings.SPACE_WITHIN_IF_PARENTHESES = false;
    commonSettings.SPACE_WITHIN_FOR_PARENTHESES = false;
    commonSettings.SPACE_WITHIN_WHILE_PARENTHESES = false;
    commonSettings.SPACE_WITHIN_SWITCH_PARENTHESES = false;
    commonSettings.SPACE_WITHIN_CATCH_PARENTHESES = false;

    commonSettings.KEEP_CONTROL_STATEMENT_IN_ONE_LINE = false;

    //Method arguments
    commonSettings.SPACE_BEFORE_METHOD_CALL_PARENTHESES = false;
    commonSettings.SPACE_WITHIN_METHOD_CALL_PARENTHESES = false;
    // The two flags are OR-ed into one mask. A call chain is wrapped only when it passes the
    // margin, and once wrapped, each call goes on its own line.
    commonSettings.METHOD_CALL_CHAIN_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED | CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM;

    //method parameters
    commonSettings.METHOD_BRACE_STYLE = CommonCodeStyleSettings.END_OF_LINE;
    commonSettings.SPACE_BEFORE_METHOD_PARENTHESES = false;
    commonSettings.SPACE_WITHIN_METHOD_PARENTHESES = false;
    commonSettings.SPACE_AFTER_COMMA = true;

    //Arrays
    commonSettings.ARRAY_INITIALIZER_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED | CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM;
    commonSettings.ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE = true;
    commonSettings.ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE = true;
    commonSettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES = false;
    phpSettings.COMMA_AFTER_LAST_ARRAY_ELEMENT = true;
    // Long array syntax is turned into short syntax, so `array(1, 2)` becomes `[1, 2]`.
    phpSettings.FORCE_SHORT_DECLARATION_ARRAY_STYLE = true;

    // Spaces go around the concatenation dot, so `$a.$b` becomes `$a . $b`.
    phpSettings.CONCAT_SPACES = true;

    // true, false and null are written in uppercase as TRUE, FALSE and NULL.
    phpSettings.UPPER_CASE_BOOLEAN_CONST = true;
    phpSettings.UPPER_CASE_NULL_CONST = true;

    commonSettings.ELSE_ON_NEW_LINE = true;
    commonSettings.SPACE_WITHIN_PARENTHESES = false;

    //Blank lines
    phpSettings.BLANK_LINES_BEFORE_RETURN_STATEMENT = 0;

    //Comments
    phpSettings.PHPDOC_USE_FQCN = true;
    // In PHPDoc, a blank line separates the description from the tags and surrounds the parameter
    // tags, and long lines are wrapped.
    phpSettings.PHPDOC_BLANK_LINE_BEFORE_TAGS = true;
    phpSettings.PHPDOC_BLANK_LINES_AROUND_PARAMETERS = true;
    phpSettings.PHPDOC_WRAP_LONG_LINES = true;
    commonSettings.KEEP_FIRST_COLUMN_COMMENT = false;

    //tags order
    phpSettings.VAR_WEIGHT = 0;
    phpSettings.PARAM_WEIGHT = 1;
    phpSettings.RETURN_WEIGHT = 2;
    phpSettings.THROWS_WEIGHT = 3;
    phpSettings.DEPRECATED_WEIGHT = 4;
    phpSettings.SEE_WEIGHT = 5;
    phpSettings.TODO_WEIGHT = 6;

    //Blank lines tabs
    phpSettings.BLANK_LINES_AROUND_CONSTANTS = 1;
    // One blank line goes around constants and fields, after the package declaration, and at the
    // start and end of a class body.
    commonSettings.BLANK_LINES_AFTER_PACKAGE = 1;
    commonSettings.BLANK_LINES_AROUND_FIELD = 1;
    commonSettings.BLANK_LINES_AFTER_CLASS_HEADER = 1;
    commonSettings.BLANK_LINES_BEFORE_CLASS_END = 1;
  }

}
