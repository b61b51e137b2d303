/*
 * Registers a CSS code style preset. When applied, it overwrites the passed settings with an
 * 80-column margin and two-space indentation using spaces only. It also turns on short lowercase
 * hex colors and keeps single-line blocks, with no blank lines between blocks or around nested
 * selectors.
 */
package com.jetbrains.php.drupal.codeStyle;

import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.PredefinedCodeStyle;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.jetbrains.php.drupal.DrupalBundle;

public class DrupalCssPredefinedCodeStyle extends PredefinedCodeStyle {

  public DrupalCssPredefinedCodeStyle() {
    super(DrupalBundle.message("list.item.drupal.css.style"), CSSLanguage.INSTANCE);
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    CommonCodeStyleSettings commonSettings = settings.getCommonSettings(getLanguage());
    commonSettings.RIGHT_MARGIN = 80;

    CssCodeStyleSettings cssSettings = settings.getCustomSettings(CssCodeStyleSettings.class);

    // Indent options are looked up by CSS file type, while the margin above goes into the
    // language-level common settings. Each field is set on its own, so the order of these writes
    // does not matter.
    CommonCodeStyleSettings.IndentOptions indentOptions = settings.getIndentOptions(CssFileType.INSTANCE);
    indentOptions.INDENT_SIZE = 2;
    indentOptions.TAB_SIZE = 2;
    indentOptions.USE_TAB_CHARACTER = false;
    indentOptions.SMART_TABS = false;
    indentOptions.CONTINUATION_INDENT_SIZE = 2;

    // Hex colors are written short and in lowercase when this preset is applied.
    cssSettings.HEX_COLOR_SHORT_FORMAT = true;
    cssSettings.HEX_COLOR_LOWER_CASE = true;

    cssSettings.BLANK_LINES_BETWEEN_BLOCKS = 0;
    cssSettings.BLANK_LINES_AROUND_NESTED_SELECTOR = 0;
    cssSettings.KEEP_SINGLE_LINE_BLOCKS = true;
  }
}
