// Stand-in for the IDE platform's LocatableConfigurationBase.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocatableConfigurationBase<T> extends RunConfigurationBase<T> implements LocatableConfiguration {
  protected LocatableConfigurationBase(@NotNull Project project, @NotNull ConfigurationFactory factory, @Nullable String name) {
    super(project, factory, name);
  }

  protected LocatableConfigurationBase(@NotNull Project project, @NotNull ConfigurationFactory factory) { this(project, factory, null); }

  /** Names the configuration after what it runs. */
  public void setGeneratedName() {
    String suggested = suggestedName();
    if (suggested != null) setName(suggested);
  }

  @Override
  public boolean isGeneratedName() {
    String suggested = suggestedName();
    return suggested != null && suggested.equals(getName());
  }
}
