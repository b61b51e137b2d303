// Stand-in for the IDE platform's CustomCodeStyleSettings: a language's own code style options, kept in CodeStyleSettings.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public abstract class CustomCodeStyleSettings {
  private final String myTagName;
  private final CodeStyleSettings myContainer;

  protected CustomCodeStyleSettings(@NotNull String tagName, @NotNull CodeStyleSettings container) {
    myTagName = tagName;
    myContainer = container;
  }

  public @NotNull String getTagName() { return myTagName; }

  public @NotNull CodeStyleSettings getContainer() { return myContainer; }

  /** Called once the settings were read, to move options saved in an older form. */
  protected void importLegacySettings(@NotNull CodeStyleSettings rootSettings) {
  }
}
