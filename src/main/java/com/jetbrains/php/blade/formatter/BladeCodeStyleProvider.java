/*
 * Registers Blade's code style settings with the IDE by tying them to the Blade language,
 * supplying a BladeFormatterOptions instance as Blade's custom settings and building the settings
 * page. The page is a tabbed language panel labelled "Blade".
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.application.options.TabbedLanguageCodeStylePanel;
import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleConfigurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.jetbrains.php.blade.BladeLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeCodeStyleProvider extends CodeStyleSettingsProvider {
  @Override
  public @NotNull CodeStyleConfigurable createConfigurable(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings originalSettings) {
    // Both settings objects are handed on unchanged; MyConfigurable passes them to its base class
    // together with the display name "Blade".
    return new MyConfigurable(settings, originalSettings);
  }

  @Override
  public @Nullable Language getLanguage() {
    return BladeLanguage.INSTANCE;
  }

  @Override
  public @Nullable CustomCodeStyleSettings createCustomSettings(CodeStyleSettings settings) {
    return new BladeFormatterOptions(settings);
  }

  private static final class MyConfigurable extends CodeStyleAbstractConfigurable {

    private MyConfigurable(@NotNull final CodeStyleSettings settings, CodeStyleSettings cloneSettings) {
      super(settings, cloneSettings, "Blade");
    }

    @Override
    @SuppressWarnings("UnstableApiUsage")
    protected CodeStyleAbstractPanel createPanel(final CodeStyleSettings settings) {
      // The panel gets the configurable's current settings and the settings passed to createPanel,
      // for the Blade language.
      return new TabbedLanguageCodeStylePanel(BladeLanguage.INSTANCE, getCurrentSettings(), settings) {
        @Override
        protected void initTabs(final CodeStyleSettings settings) {
          // Overriding initTabs without calling the base version limits the page to this single
          // indent options tab.
          addIndentOptionsTab(settings);
        }
      };
    }

    @Override
    public @Nullable String getHelpTopic() {
      return null;
    }
  }
}
