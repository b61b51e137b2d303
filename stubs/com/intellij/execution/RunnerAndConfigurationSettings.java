// Stand-in for the IDE platform's RunnerAndConfigurationSettings: a run configuration as the run manager keeps it.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RunnerAndConfigurationSettings {
  @NotNull RunConfiguration getConfiguration();

  @NotNull String getName();

  void setName(String name);

  @Nullable ConfigurationFactory getFactory();

  @NotNull ConfigurationType getType();

  boolean isTemporary();

  void setTemporary(boolean temporary);

  default @NotNull String getUniqueID() { return getType().getId() + "." + getName(); }

  /** Whether the configuration is stored in the project (shared with the team) rather than in the workspace. */
  default boolean isShared() { return false; }
}
