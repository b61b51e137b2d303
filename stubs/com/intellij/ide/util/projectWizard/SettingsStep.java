// Stand-in for the IDE platform's SettingsStep: the wizard step a generator adds its settings components to.
package com.intellij.ide.util.projectWizard;

import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public interface SettingsStep {
  void addSettingsComponent(@NotNull JComponent component);
}
