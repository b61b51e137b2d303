// Stand-in for the IDE platform's DefaultArrangementSettingsSerializer: the settings serializer that knows a language's default settings.
package com.intellij.psi.codeStyle.arrangement;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the defaults only; the platform's serializer also writes and reads settings.
 */
public class DefaultArrangementSettingsSerializer implements ArrangementSettingsSerializer {
  private final ArrangementSettings myDefaultSettings;

  public DefaultArrangementSettingsSerializer(@NotNull ArrangementSettings defaultSettings) {
    myDefaultSettings = defaultSettings;
  }
}
