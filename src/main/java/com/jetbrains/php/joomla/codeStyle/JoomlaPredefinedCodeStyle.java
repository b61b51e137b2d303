/*
 * A predefined PHP code style registered under a display name: apply() lets the base class write
 * its defaults first, then overrides selected PHP, common-language and indent options on the same
 * CodeStyleSettings object. Its PHP settings align key-value pairs, assignments and PHPDoc parts,
 * put braces and else/catch on new lines and use tab indentation.
 */
package com.jetbrains.php.joomla.codeStyle;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.formatter.PhpPredefinedCodeStyleBase;
import com.jetbrains.php.refactoring.PhpNameStyle;

import org.jetbrains.annotations.NotNull;

public class JoomlaPredefinedCodeStyle extends PhpPredefinedCodeStyleBase {

  @NlsSafe
  private static final String JOOMLA = "Joomla!";

  public JoomlaPredefinedCodeStyle() {
    super(JOOMLA);
  }

  /**
   * Lets the same option set be registered under a different display name.
   */
  public JoomlaPredefinedCodeStyle(@NotNull @NlsSafe String name) {
    super(name);
  }

  @Override
  public void apply(final CodeStyleSettings settings) {
    // The base call must come first, because the assignments below overwrite whatever defaults it
    // sets; running it last would reset them.
    super.apply(settings);
    final PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    phpSettings.ALIGN_KEY_VALUE_PAIRS = true;
    phpSettings.ALIGN_PHPDOC_PARAM_NAMES = true;
    phpSettings.ALIGN_PHPDOC_COMMENTS = true;
    phpSettings.ALIGN_ASSIGNMENTS = true;

    phpSettings.PHPDOC_BLANK_LINES_AROUND_PARAMETERS = true;
    // PHPDoc @param spacing: three spaces between tag and type, two between type and name, and two
    // between name and description.
    phpSettings.PHPDOC_PARAM_SPACES_BETWEEN_TAG_AND_TYPE = 3;
    phpSettings.PHPDOC_PARAM_SPACES_BETWEEN_TYPE_AND_NAME = 2;
    phpSettings.PHPDOC_PARAM_SPACES_BETWEEN_NAME_AND_DESCRIPTION = 2;
    phpSettings.LOWER_CASE_BOOLEAN_CONST = true;
    phpSettings.LOWER_CASE_NULL_CONST = true;
    phpSettings.BLANK_LINES_BEFORE_RETURN_STATEMENT = 1;
    phpSettings.VARIABLE_NAMING_STYLE = PhpNameStyle.Style.CAMEL_CASE;
    phpSettings.IF_LPAREN_ON_NEXT_LINE = false;
    phpSettings.IF_RPAREN_ON_NEXT_LINE = false;

    final CommonCodeStyleSettings commonSettings = settings.getCommonSettings(getLanguage());
    // Value 2 is CommonCodeStyleSettings.NEXT_LINE, so opening braces go on their own line.
    commonSettings.BRACE_STYLE = 2;
    commonSettings.ELSE_ON_NEW_LINE = true;
    commonSettings.CATCH_ON_NEW_LINE = true;
    commonSettings.SPACE_AFTER_TYPE_CAST = true;

    // PHP files get tabs with smart tabs, while the settings-wide OTHER_INDENT_OPTIONS below use
    // tabs without smart tabs.
    CommonCodeStyleSettings.IndentOptions commonIndentOptions = settings.getIndentOptions(PhpFileType.INSTANCE);

    commonIndentOptions.USE_TAB_CHARACTER = true;
    commonIndentOptions.SMART_TABS = true;

    CommonCodeStyleSettings.IndentOptions otherIndentOptions = settings.OTHER_INDENT_OPTIONS;
    otherIndentOptions.INDENT_SIZE = 4;
    otherIndentOptions.CONTINUATION_INDENT_SIZE = 8;
    otherIndentOptions.TAB_SIZE = 4;
    otherIndentOptions.USE_TAB_CHARACTER = true;
    otherIndentOptions.SMART_TABS = false;
    otherIndentOptions.LABEL_INDENT_SIZE = 0;
    otherIndentOptions.LABEL_INDENT_ABSOLUTE = false;
    otherIndentOptions.USE_RELATIVE_INDENTS = false;
  }
}
