/*
 * Creates Rector run configurations with a fixed id and a template named "Rector". It declares
 * RectorRunConfigurationOptions as the options class, so stored settings load as that type and
 * RectorRunConfiguration.getOptions can cast to it.
 */
package com.jetbrains.php.rector.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RectorRunConfigurationFactory extends ConfigurationFactory {
  protected RectorRunConfigurationFactory(@NotNull ConfigurationType type) {
    super(type);
  }

  @Override
  @NotNull
  public String getId() {
    // This id identifies the factory for saved configurations, so changing it would detach those
    // already saved.
    return "RectorRunConfigurationType";
  }

  @Override
  @NotNull
  public RectorRunConfiguration createTemplateConfiguration(@NotNull Project project) {
    return new RectorRunConfiguration(project, this, "Rector");
  }

  @Nullable
  @Override
  public Class<? extends BaseState> getOptionsClass() {
    return RectorRunConfigurationOptions.class;
  }
}
