// Stand-in for the IDE platform's ProjectGeneratorPeer: the settings part of a new-project generator (its panel and the settings read from it).
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.ValidationInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public interface ProjectGeneratorPeer<T> {
  @NotNull JComponent getComponent();

  /** Puts the peer's components on the wizard's settings step. */
  void buildUI(@NotNull SettingsStep settingsStep);

  @NotNull T getSettings();

  /** The problem with the current settings; null when they are valid. */
  @Nullable ValidationInfo validate();

  boolean isBackgroundJobRunning();

  void addSettingsStateListener(@NotNull WebProjectGenerator.SettingsStateListener listener);
}
