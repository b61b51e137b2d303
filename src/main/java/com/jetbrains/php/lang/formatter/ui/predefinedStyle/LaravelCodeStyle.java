/*
 * Predefined Laravel style that applies the PSR-1/PSR-2 style from its parent and then adjusts
 * type-cast spacing, array wrapping and PHPDoc layout.
 */
package com.jetbrains.php.lang.formatter.ui.predefinedStyle;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.formatter.ui.PhpLanguageCodeStyleSettingsProvider;

public class LaravelCodeStyle extends PhpLanguageCodeStyleSettingsProvider.PSR1PSR2CodeStyle {

  @NlsSafe
  private static final String LARAVEL = "Laravel";

  public LaravelCodeStyle() {
    super(LARAVEL);
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    // Runs first so that the Laravel values below win over the PSR-1/PSR-2 ones.
    super.apply(settings);

    final CommonCodeStyleSettings commonCodeStyleSettings = settings.getCommonSettings(getLanguage());
    commonCodeStyleSettings.SPACE_AFTER_TYPE_CAST = true;
    commonCodeStyleSettings.ARRAY_INITIALIZER_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED;

    PhpCodeStyleSettings phpCodeStyleSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    // Sets a gap of two spaces at each step of a PHPDoc @param line: tag to type, type to name,
    // and name to description.
    phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_TAG_AND_TYPE = 2;
    phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_TYPE_AND_NAME = 2;
    phpCodeStyleSettings.PHPDOC_PARAM_SPACES_BETWEEN_NAME_AND_DESCRIPTION = 2;
    // Column alignment of @param names and of PHPDoc comments is turned off.
    phpCodeStyleSettings.ALIGN_PHPDOC_PARAM_NAMES = false;
    phpCodeStyleSettings.ALIGN_PHPDOC_COMMENTS = false;
    phpCodeStyleSettings.CONCAT_SPACES = false;
  }
}
