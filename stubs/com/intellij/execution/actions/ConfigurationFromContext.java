// Stand-in for the IDE platform's ConfigurationFromContext: a run configuration made by a producer, with the element it was made from.
package com.intellij.execution.actions;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class ConfigurationFromContext {
  private final RunnerAndConfigurationSettings mySettings;
  private final PsiElement mySourceElement;

  public ConfigurationFromContext(@NotNull RunnerAndConfigurationSettings settings, @NotNull PsiElement sourceElement) {
    mySettings = settings;
    mySourceElement = sourceElement;
  }

  public @NotNull RunnerAndConfigurationSettings getConfigurationSettings() { return mySettings; }

  public @NotNull RunConfiguration getConfiguration() { return mySettings.getConfiguration(); }

  public @NotNull PsiElement getSourceElement() { return mySourceElement; }
}
