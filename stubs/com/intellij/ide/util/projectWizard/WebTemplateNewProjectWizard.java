// Stand-in for the IDE platform's WebTemplateNewProjectWizard: offers a web project template in the new-project wizard.
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.GeneratorNewProjectWizard;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class WebTemplateNewProjectWizard implements GeneratorNewProjectWizard {
  private final WebProjectTemplate<?> myTemplate;

  public WebTemplateNewProjectWizard(@NotNull WebProjectTemplate<?> template) {
    myTemplate = template;
  }

  public @NotNull WebProjectTemplate<?> getTemplate() { return myTemplate; }

  @Override
  public @NotNull String getId() { return myTemplate.getClass().getName(); }

  @Override
  public @NotNull String getName() { return myTemplate.getName(); }

  @Override
  public @Nullable Icon getIcon() { return myTemplate.getIcon(); }

  @Override
  public @Nullable String getDescription() { return myTemplate.getDescription(); }
}
