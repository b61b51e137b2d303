// Stand-in for the IDE platform's CodeStyleSettingsProvider: contributes a language's own settings object and its settings page.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CodeStyleSettingsProvider {
  public static final ExtensionPointName<CodeStyleSettingsProvider> EXTENSION_POINT_NAME =
    ExtensionPointName.create("com.intellij.codeStyleSettingsProvider");

  public @Nullable CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) { return null; }

  public @Nullable Configurable createSettingsPage(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings modelSettings) {
    return null;
  }

  /** The code style page of the provider's settings; none by default. */
  public @Nullable CodeStyleConfigurable createConfigurable(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings modelSettings) {
    return null;
  }

  public @Nullable Language getLanguage() { return null; }

  public @Nullable String getConfigurableDisplayName() {
    Language language = getLanguage();
    return language == null ? null : language.getDisplayName();
  }
}
