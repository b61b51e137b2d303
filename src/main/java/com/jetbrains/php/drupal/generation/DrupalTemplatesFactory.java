/*
 * Offers the Drupal project template in the new project wizard under a single PHP group, with the
 * PHP icon returned for whatever group is asked about.
 */
package com.jetbrains.php.drupal.generation;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;

import icons.PhpIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrupalTemplatesFactory extends ProjectTemplatesFactory
{
  @Override
  @NotNull
  public String[] getGroups()
  {
    return new String[]{"PHP"};
  }

  @Override
  public Icon getGroupIcon(String group)
  {
    return PhpIcons.PhpIcon;
  }

  @Override
  @NotNull
  public ProjectTemplate[] createTemplates(@Nullable String group, @NotNull WizardContext context)
  {
    // Both the group and the wizard context are ignored, and each call builds a fresh
    // DrupalProjectGenerator.
    return new ProjectTemplate[]{new DrupalProjectGenerator()};
  }
}
