/*
 * Predefined Symfony2 style that applies the PSR-1/PSR-2 style from its parent and then overrides
 * operator and comma spacing, call-argument wrapping, concatenation spacing, blank lines before
 * return, trailing array commas and variable naming.
 */
package com.jetbrains.php.lang.formatter.ui.predefinedStyle;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.formatter.ui.PhpLanguageCodeStyleSettingsProvider;
import com.jetbrains.php.refactoring.PhpNameStyle;

public class SymfonyCodeStyle extends PhpLanguageCodeStyleSettingsProvider.PSR1PSR2CodeStyle {

  @NlsSafe
  private static final String SYMFONY_2 = "Symfony2";

  public SymfonyCodeStyle() {
    super(SYMFONY_2);
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    // Parent values come first; the assignments below replace them.
    super.apply(settings);

    final CommonCodeStyleSettings commonSettings = settings.getCommonSettings(PhpLanguage.INSTANCE);
    // Spaces go after commas and around each group of binary operators, while unary operators stay
    // next to their operand.
    commonSettings.SPACE_AFTER_COMMA = true;
    commonSettings.SPACE_AROUND_ADDITIVE_OPERATORS = true;
    commonSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS = true;
    commonSettings.SPACE_AROUND_BITWISE_OPERATORS = true;
    commonSettings.SPACE_AROUND_EQUALITY_OPERATORS = true;
    commonSettings.SPACE_AROUND_LOGICAL_OPERATORS = true;
    commonSettings.SPACE_AROUND_MULTIPLICATIVE_OPERATORS = true;
    commonSettings.SPACE_AROUND_RELATIONAL_OPERATORS = true;
    commonSettings.SPACE_AROUND_SHIFT_OPERATORS = true;
    commonSettings.SPACE_AROUND_UNARY_OPERATOR = false;
    // Call arguments wrap only when a line is too long and then go one per line, with the opening
    // and closing parentheses on their own lines.
    commonSettings.CALL_PARAMETERS_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED | CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM;
    commonSettings.CALL_PARAMETERS_LPAREN_ON_NEXT_LINE = true;
    commonSettings.CALL_PARAMETERS_RPAREN_ON_NEXT_LINE = true;

    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    phpSettings.CONCAT_SPACES = false;
    // One blank line is required before a return statement, and a comma after the last array
    // element is turned on.
    phpSettings.BLANK_LINES_BEFORE_RETURN_STATEMENT = 1;
    phpSettings.COMMA_AFTER_LAST_ARRAY_ELEMENT = true;
    phpSettings.VARIABLE_NAMING_STYLE = PhpNameStyle.Style.CAMEL_CASE;
  }
}
