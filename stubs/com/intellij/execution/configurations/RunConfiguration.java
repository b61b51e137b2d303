// Stand-in for the IDE platform's RunConfiguration: a named, stored, checkable run profile of a project.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RunConfiguration extends RunProfile, Cloneable {
  @Nullable ConfigurationFactory getFactory();

  default @NotNull ConfigurationType getType() {
    ConfigurationFactory factory = getFactory();
    // This stub throws when there is no factory; the IDE platform gives an unknown type instead.
    if (factory == null) throw new IllegalStateException("No factory for " + getName());
    return factory.getType();
  }

  @NotNull Project getProject();

  void setName(String name);

  @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  default void checkConfiguration() throws RuntimeConfigurationException { }

  default void readExternal(@NotNull Element element) throws InvalidDataException { }

  default void writeExternal(@NotNull Element element) throws WriteExternalException { }

  RunConfiguration clone();
}
