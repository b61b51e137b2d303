/*
 * Defines a JavaScript code style preset that writes into the JavaScript common settings and the
 * JavaScript indent options. It sets an 80-column margin, puts else, catch and finally on their
 * own lines, forces braces on if, while, do and for bodies, wraps comments, and indents by two
 * spaces.
 */
package com.jetbrains.php.drupal.codeStyle;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.PredefinedCodeStyle;
import com.jetbrains.php.drupal.DrupalBundle;

public class DrupalJSPredefinedCodeStyle extends PredefinedCodeStyle {

  public DrupalJSPredefinedCodeStyle() {
    super(DrupalBundle.message("list.item.drupal.javascript.style"), JavascriptLanguage.INSTANCE);
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    CommonCodeStyleSettings commonSettings = settings.getCommonSettings(getLanguage());
    JSCodeStyleSettings jsSettings = settings.getCustomSettings(JSCodeStyleSettings.class);

    commonSettings.RIGHT_MARGIN = 80;
    commonSettings.ELSE_ON_NEW_LINE = true;
    commonSettings.CATCH_ON_NEW_LINE = true;
    commonSettings.FINALLY_ON_NEW_LINE = true;
    // FORCE_BRACES_ALWAYS makes the formatter add braces even around a single-statement body, so
    // `if (a) b();` gets a braced block.
    commonSettings.IF_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.WHILE_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.DOWHILE_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.FOR_BRACE_FORCE = CommonCodeStyleSettings.FORCE_BRACES_ALWAYS;
    commonSettings.WRAP_COMMENTS = true;

    // Unlike the CSS and PHP presets, SMART_TABS and CONTINUATION_INDENT_SIZE are not set here and
    // keep whatever the passed settings held.
    CommonCodeStyleSettings.IndentOptions indentOptions = settings.getIndentOptions(JavaScriptFileType.INSTANCE);
    indentOptions.INDENT_SIZE = 2;
    indentOptions.TAB_SIZE = 2;
    indentOptions.USE_TAB_CHARACTER = false;
  }
}
