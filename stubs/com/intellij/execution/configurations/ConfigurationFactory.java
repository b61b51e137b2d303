// Stand-in for the IDE platform's ConfigurationFactory: makes run configurations of one type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(@NotNull ConfigurationType type) { myType = type; }

  /** The template every new configuration of this factory is cloned from. */
  public abstract @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project);

  public @NotNull RunConfiguration createConfiguration(String name, @NotNull RunConfiguration template) {
    RunConfiguration configuration = template.clone();
    configuration.setName(name);
    return configuration;
  }

  public @NotNull String getId() { return getName(); }

  public @NotNull String getName() { return myType.getDisplayName(); }

  public Icon getIcon() { return myType.getIcon(); }

  public @NotNull ConfigurationType getType() { return myType; }

  public boolean isApplicable(@NotNull Project project) { return true; }

  /** The class of the options object the configurations of this factory keep, or null for plain options. */
  public @org.jetbrains.annotations.Nullable Class<? extends com.intellij.openapi.components.BaseState> getOptionsClass() { return null; }

  public boolean isConfigurationSingletonByDefault() { return false; }

  /** Whether configurations of this factory may be edited while indexes are being built. */
  public boolean isEditableInDumbMode() { return false; }
}
