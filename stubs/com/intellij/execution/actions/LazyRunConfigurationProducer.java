// Stand-in for the IDE platform's LazyRunConfigurationProducer: a producer that names its factory directly.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.annotations.NotNull;

public abstract class LazyRunConfigurationProducer<T extends RunConfiguration> extends RunConfigurationProducer<T> {
  @Override
  public abstract @NotNull ConfigurationFactory getConfigurationFactory();
}
