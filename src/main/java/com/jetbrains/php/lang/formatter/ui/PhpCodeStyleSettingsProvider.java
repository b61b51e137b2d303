/*
 * Registers PHP with the IDE code style system. For PhpLanguage it supplies both the settings page
 * (PhpCodeStyleConfigurable) and the PHP-specific custom settings container (PhpCodeStyleSettings)
 * attached to a CodeStyleSettings.
 */
package com.jetbrains.php.lang.formatter.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.options.Configurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCodeStyleSettingsProvider extends CodeStyleSettingsProvider {
  @Override
  public @NotNull Configurable createSettingsPage(CodeStyleSettings settings, CodeStyleSettings originalSettings) {
    // The edited settings are passed first, and the original settings become the configurable's
    // second, clone argument.
    return new PhpCodeStyleConfigurable(settings, originalSettings);
  }

  @Override
  public CustomCodeStyleSettings createCustomSettings(CodeStyleSettings settings) {
    return new PhpCodeStyleSettings(settings);
  }

  @Override
  public @Nullable Language getLanguage() {
    return PhpLanguage.INSTANCE;
  }
}
