/*
 * Defines a predefined PHP code style that starts from what the base predefined style applies and
 * then overrides a few PHP and common settings: spacing around unary not, upper-case
 * true/false/null, snake_case variable names, brace placement and tab indentation.
 */
package com.jetbrains.php.lang.formatter.ui.predefinedStyle;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.formatter.PhpPredefinedCodeStyleBase;
import com.jetbrains.php.refactoring.PhpNameStyle;

import org.jetbrains.annotations.NotNull;

public class CodeIgniterPredefinedCodeStyle extends PhpPredefinedCodeStyleBase {

  public CodeIgniterPredefinedCodeStyle() {
    super("CodeIgniter");
  }

  /**
   * Lets a caller register the same settings under a different list name.
   */
  public CodeIgniterPredefinedCodeStyle(@NlsContexts.ListItem @NotNull String name) {
    super(name);
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    // Base settings go first so the assignments below overwrite them rather than being
    // overwritten.
    super.apply(settings);
    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    phpSettings.SPACE_BEFORE_UNARY_NOT = true;
    phpSettings.SPACE_AFTER_UNARY_NOT = true;
    phpSettings.UPPER_CASE_BOOLEAN_CONST = true;
    phpSettings.UPPER_CASE_NULL_CONST = true;
    phpSettings.VARIABLE_NAMING_STYLE = PhpNameStyle.Style.SNAKE_CASE;
    CommonCodeStyleSettings commonSettings = settings.getCommonSettings(getLanguage());
    // Blocks get their opening brace on the next line, while class bodies keep it at the end of
    // the declaration line.
    commonSettings.BRACE_STYLE = CommonCodeStyleSettings.NEXT_LINE;
    commonSettings.CLASS_BRACE_STYLE = CommonCodeStyleSettings.END_OF_LINE;

    CommonCodeStyleSettings.IndentOptions indentOptions = settings.getIndentOptions(PhpFileType.INSTANCE);
    indentOptions.USE_TAB_CHARACTER = true;
  }
}
