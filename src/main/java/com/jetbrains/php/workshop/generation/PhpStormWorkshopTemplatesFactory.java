package com.jetbrains.php.workshop.generation;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;

import icons.PhpIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A simple {@link com.intellij.platform.ProjectTemplatesFactory} implementation which puts the workshop project
 * template into the PHP project group and assigns the PHP project icon to the group.
 */
public class PhpStormWorkshopTemplatesFactory extends ProjectTemplatesFactory {

  public static final String PHP_PROJECT_TEMPLATE_GROUP = "PHP";

  /**
   * Only the "PHP" group is reported, so createTemplates ignores group and always returns a new
   * generator.
   */
  @Override
  public String @NotNull [] getGroups() {
    return new String[]{PHP_PROJECT_TEMPLATE_GROUP};
  }

  @Override
  public Icon getGroupIcon(String group) {
    // The same PHP project icon is returned for any group name.
    return PhpIcons.PhpProject;
  }

  @Override
  public ProjectTemplate @NotNull [] createTemplates(@Nullable final String group, @NotNull final WizardContext context) {
    return new ProjectTemplate[]{new PhpStormWorkshopGenerator()};
  }
}
