// Stand-in for the IDE platform's DefaultPluginDescriptor: a plug-in descriptor made in code from an id and a class loader.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultPluginDescriptor implements PluginDescriptor {
  private final PluginId myPluginId;
  private final ClassLoader myClassLoader;

  public DefaultPluginDescriptor(@NotNull String pluginId) { this(PluginId.getId(pluginId), DefaultPluginDescriptor.class.getClassLoader()); }

  public DefaultPluginDescriptor(@NotNull PluginId pluginId, @Nullable ClassLoader classLoader) {
    myPluginId = pluginId;
    myClassLoader = classLoader == null ? DefaultPluginDescriptor.class.getClassLoader() : classLoader;
  }

  @Override public @NotNull PluginId getPluginId() { return myPluginId; }

  @Override public @NotNull ClassLoader getPluginClassLoader() { return myClassLoader; }

  @Override public @Nullable String getName() { return myPluginId.getIdString(); }

  @Override public @Nullable String getVersion() { return null; }
}
