// Stand-in for the IDE platform's ConfigurableProvider: makes a settings page, or none when the page does not apply.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nullable;

public abstract class ConfigurableProvider {
  public abstract @Nullable Configurable createConfigurable();

  /** Whether the page applies here; when not, no page is made. */
  public boolean canCreateConfigurable() { return true; }
}
