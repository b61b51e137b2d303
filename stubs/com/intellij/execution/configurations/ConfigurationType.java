// Stand-in for the IDE platform's ConfigurationType: a kind of run configuration and its factories.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface ConfigurationType {
  ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = ExtensionPointName.create("com.intellij.configurationType");

  @NotNull String getDisplayName();

  String getConfigurationTypeDescription();

  Icon getIcon();

  @NotNull String getId();

  ConfigurationFactory[] getConfigurationFactories();

  default @Nullable String getHelpTopic() { return null; }

  default boolean isManaged() { return true; }
}
