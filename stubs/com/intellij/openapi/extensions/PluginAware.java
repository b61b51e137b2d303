// Stand-in for the IDE platform's PluginAware: a bean told which plug-in declared it.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public interface PluginAware {
  void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor);
}
