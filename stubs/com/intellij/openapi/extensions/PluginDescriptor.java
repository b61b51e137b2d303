// Stand-in for the IDE platform's PluginDescriptor.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PluginDescriptor {
  @NotNull PluginId getPluginId();

  @NotNull ClassLoader getPluginClassLoader();

  @Nullable String getName();

  @Nullable String getVersion();

  default boolean isEnabled() { return true; }

  /** Where the plug-in is installed, or null when it is not a local folder or jar. */
  default java.nio.file.Path getPluginPath() { return null; }

  default @NotNull ClassLoader getClassLoader() { return getPluginClassLoader(); }
}
