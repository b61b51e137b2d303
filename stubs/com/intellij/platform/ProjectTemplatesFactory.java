// Stand-in for the IDE platform's ProjectTemplatesFactory: an extension offering project templates in groups of the new-project wizard.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public abstract class ProjectTemplatesFactory {
  public static final ExtensionPointName<ProjectTemplatesFactory> EP_NAME = ExtensionPointName.create("com.intellij.projectTemplatesFactory");

  public abstract String @NotNull [] getGroups();

  public @Nullable Icon getGroupIcon(String group) { return null; }

  public abstract ProjectTemplate @NotNull [] createTemplates(@Nullable String group, @NotNull WizardContext context);
}
