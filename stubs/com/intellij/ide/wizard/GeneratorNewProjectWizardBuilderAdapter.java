// Stand-in for the IDE platform's GeneratorNewProjectWizardBuilderAdapter: a module builder (moduleBuilder extension) offering one wizard.
package com.intellij.ide.wizard;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class GeneratorNewProjectWizardBuilderAdapter {
  private final GeneratorNewProjectWizard myWizard;

  public GeneratorNewProjectWizardBuilderAdapter(@NotNull GeneratorNewProjectWizard wizard) {
    myWizard = wizard;
  }

  public @NotNull GeneratorNewProjectWizard getWizard() { return myWizard; }

  public @NotNull String getBuilderId() { return myWizard.getId(); }

  public @NotNull String getPresentableName() { return myWizard.getName(); }

  public Icon getNodeIcon() { return myWizard.getIcon(); }
}
