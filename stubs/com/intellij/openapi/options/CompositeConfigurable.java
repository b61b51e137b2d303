// Stand-in for the IDE platform's CompositeConfigurable: a settings page made of several pages, created once and checked, applied and reset together.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class CompositeConfigurable<T extends UnnamedConfigurable> implements Configurable {
  private List<T> myConfigurables;

  protected abstract @NotNull List<T> createConfigurables();

  public @NotNull List<T> getConfigurables() {
    if (myConfigurables == null) myConfigurables = createConfigurables();
    return myConfigurables;
  }

  @Override
  public boolean isModified() {
    for (T configurable : getConfigurables()) {
      if (configurable.isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (T configurable : getConfigurables()) configurable.apply();
  }

  @Override
  public void reset() {
    for (T configurable : getConfigurables()) configurable.reset();
  }

  @Override
  public void disposeUIResources() {
    if (myConfigurables != null) {
      for (T configurable : myConfigurables) configurable.disposeUIResources();
    }
    myConfigurables = null;
  }
}
