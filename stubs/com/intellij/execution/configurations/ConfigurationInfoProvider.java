// Stand-in for the IDE platform's ConfigurationInfoProvider: what a runner is told about the configuration it makes settings for.
package com.intellij.execution.configurations;

import com.intellij.execution.runners.ProgramRunner;
import org.jetbrains.annotations.NotNull;

public interface ConfigurationInfoProvider {
  @NotNull ProgramRunner<?> getRunner();

  @NotNull RunConfiguration getConfiguration();
}
