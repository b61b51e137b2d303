// Stand-in for the IDE platform's PluginEnabler: which plug-ins are turned on; the host loads every downloaded plug-in at its next start.
package com.intellij.ide.plugins;

import org.jetbrains.annotations.NotNull;

public interface PluginEnabler {
  PluginEnabler HEADLESS = new PluginEnabler() { };

  static @NotNull PluginEnabler getInstance() { return HEADLESS; }
}
