/*
 * Base class for predefined PHP code styles; apply turns off spaces around variables within
 * brackets in the PHP custom settings.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.PredefinedCodeStyle;
import com.jetbrains.php.lang.PhpLanguage;

import org.jetbrains.annotations.NotNull;

public class PhpPredefinedCodeStyleBase extends PredefinedCodeStyle {
  public PhpPredefinedCodeStyleBase(@NotNull @NlsContexts.ListItem String name) {
    super(name, PhpLanguage.INSTANCE);
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    final PhpCodeStyleSettings customSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    // Only this one PHP option is set, and the rest of the settings keep their current values.
    customSettings.SPACES_AROUND_VAR_WITHIN_BRACKETS = false;
  }
}
