/*
 * Defines a code-style preset named "WordPress" for PHP. When it is applied, it starts from the
 * base PHP preset and then overrides three groups of settings in one pass: the common language
 * settings (brace placement, spacing, wrapping, forced braces), the PHP-specific settings
 * (alignment, lowercase constants, snake_case naming), and the indent options for PHP files (tabs
 * of width 4). The class keeps no state of its own, so every call to apply writes the same values.
 */
package com.jetbrains.php.wordpress.codeStyle;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.formatter.PhpPredefinedCodeStyleBase;
import com.jetbrains.php.refactoring.PhpNameStyle;

public class WordPressPredefinedCodeStyle extends PhpPredefinedCodeStyleBase {

    public WordPressPredefinedCodeStyle() {
        super("WordPress");
    }

    @Override
    public void apply(CodeStyleSettings settings) {
        // The base preset is applied first so that every assignment below replaces its defaults.
        // If it ran last, it would overwrite the WordPress choices.
        super.apply(settings);

        // All three objects come from the same settings instance. Changes made to them take effect
        // in that instance and are not applied anywhere else.
        CommonCodeStyleSettings common = settings.getCommonSettings(getLanguage());
        PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
        CommonCodeStyleSettings.IndentOptions indentOptions = settings.getIndentOptions(PhpFileType.INSTANCE);

        // All brace styles are set to END_OF_LINE, so opening braces stay on the line of the
        // class, method or statement header.
        common.KEEP_CONTROL_STATEMENT_IN_ONE_LINE = false;
        common.CLASS_BRACE_STYLE = CodeStyleSettings.END_OF_LINE;
        common.METHOD_BRACE_STYLE = CodeStyleSettings.END_OF_LINE;
        common.BRACE_STYLE = CodeStyleSettings.END_OF_LINE;
        common.ALIGN_MULTILINE_CHAINED_METHODS = true;
        common.ALIGN_MULTILINE_PARAMETERS = false;
        common.ALIGN_MULTILINE_FOR = false;
        common.ALIGN_MULTILINE_BINARY_OPERATION = true;
        common.SPACE_AROUND_UNARY_OPERATOR = true;
        common.SPACE_AROUND_ASSIGNMENT_OPERATORS = true;
        common.SPACE_AROUND_LOGICAL_OPERATORS = true;
        common.SPACE_AROUND_EQUALITY_OPERATORS = true;
        common.SPACE_AROUND_RELATIONAL_OPERATORS = true;

        common.SPACE_BEFORE_IF_LBRACE = true;
        common.SPACE_BEFORE_FOR_LBRACE = true;
        common.SPACE_BEFORE_ELSE_LBRACE = true;
        common.SPACE_BEFORE_ELSE_KEYWORD = true;
        common.SPACE_BEFORE_IF_PARENTHESES = true;
        common.SPACE_BEFORE_FOR_PARENTHESES = true;
        common.SPACE_BEFORE_FOR_LBRACE = true;
        common.SPACE_BEFORE_SWITCH_LBRACE = true;
        common.SPACE_BEFORE_SWITCH_PARENTHESES = true;

        common.SPACE_BEFORE_METHOD_CALL_PARENTHESES = false;
        common.SPACE_BEFORE_METHOD_PARENTHESES = false;

        common.SPACE_BEFORE_METHOD_LBRACE = true;

        common.SPACE_BEFORE_QUEST = true;
        common.SPACE_AFTER_QUEST = true;
        common.SPACE_BEFORE_COLON = true;
        common.SPACE_AFTER_COLON = true;
        common.BLANK_LINES_AROUND_FIELD = 0;
        common.BLANK_LINES_AROUND_METHOD = 1;

        // Turns on padding inside parentheses of calls, declarations and control statements, so a
        // call is written as "foo( $a )" rather than "foo($a)".
        common.SPACE_WITHIN_PARENTHESES = true;
        common.SPACE_WITHIN_METHOD_CALL_PARENTHESES = true;
        common.SPACE_WITHIN_METHOD_PARENTHESES = true;
        common.SPACE_WITHIN_IF_PARENTHESES = true;
        common.SPACE_WITHIN_WHILE_PARENTHESES = true;
        common.SPACE_WITHIN_FOR_PARENTHESES = true;
        common.SPACE_WITHIN_CATCH_PARENTHESES = true;
        common.SPACE_WITHIN_SWITCH_PARENTHESES = true;

        common.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES = true;
        common.SPACE_AFTER_TYPE_CAST = true;

        common.CALL_PARAMETERS_LPAREN_ON_NEXT_LINE = false;
        common.CALL_PARAMETERS_RPAREN_ON_NEXT_LINE = false;

        // Only declaration parameter lists get their parentheses on separate lines. The call-site
        // flags just above keep call parentheses inline.
        common.METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE = true;
        common.METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE = true;

        common.PARENTHESES_EXPRESSION_LPAREN_WRAP = true;
        common.PARENTHESES_EXPRESSION_RPAREN_WRAP = true;

        common.FOR_STATEMENT_LPAREN_ON_NEXT_LINE = true;
        common.FOR_STATEMENT_RPAREN_ON_NEXT_LINE = true;
        common.ARRAY_INITIALIZER_WRAP = 5;
        common.ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE = true;
        common.ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE = true;

        common.ELSE_ON_NEW_LINE = false;
        common.SPECIAL_ELSE_IF_TREATMENT = true;

        // Braces are added to if, do-while, while and for bodies even when the body is a single
        // statement.
        common.IF_BRACE_FORCE = CodeStyleSettings.FORCE_BRACES_ALWAYS;
        common.DOWHILE_BRACE_FORCE = CodeStyleSettings.FORCE_BRACES_ALWAYS;
        common.WHILE_BRACE_FORCE = CodeStyleSettings.FORCE_BRACES_ALWAYS;
        common.FOR_BRACE_FORCE = CodeStyleSettings.FORCE_BRACES_ALWAYS;

        common.WHILE_ON_NEW_LINE = false;
        common.INDENT_CASE_FROM_SWITCH = true;

        phpSettings.ALIGN_KEY_VALUE_PAIRS = true;
        phpSettings.ALIGN_ASSIGNMENTS = true;
        phpSettings.PHPDOC_BLANK_LINES_AROUND_PARAMETERS = true;
        phpSettings.LOWER_CASE_BOOLEAN_CONST = true;
        phpSettings.LOWER_CASE_NULL_CONST = true;
        // Requires one blank line before a return statement.
        phpSettings.BLANK_LINES_BEFORE_RETURN_STATEMENT = 1;
        phpSettings.KEEP_RPAREN_AND_LBRACE_ON_ONE_LINE = true;
        phpSettings.CONCAT_SPACES = true;
        // Snake_case is set both for variables here and for generated getter and setter names
        // further down.
        phpSettings.VARIABLE_NAMING_STYLE = PhpNameStyle.Style.SNAKE_CASE;
        // Indentation uses real tab characters with size 4. SMART_TABS lets alignment past the
        // indent level use spaces instead of tabs.
        indentOptions.TAB_SIZE = 4;
        indentOptions.INDENT_SIZE = 4;
        indentOptions.CONTINUATION_INDENT_SIZE = 4;
        indentOptions.USE_TAB_CHARACTER = true;
        indentOptions.SMART_TABS = true;

        phpSettings.SPACES_AROUND_VAR_WITHIN_BRACKETS = true;
        phpSettings.SPACE_BEFORE_UNARY_NOT = true;
        phpSettings.SPACE_AFTER_UNARY_NOT = true;
        phpSettings.GETTERS_SETTERS_NAMING_STYLE = PhpNameStyle.Style.SNAKE_CASE;
    }
}
