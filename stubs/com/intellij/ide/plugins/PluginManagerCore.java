// Stand-in for the IDE platform's PluginManagerCore.
package com.intellij.ide.plugins;

public final class PluginManagerCore {
  private PluginManagerCore() { }

  /** Set by -Didea.running.from.sources=true when the program runs from a source checkout. */
  /** The loaded plug-in with the id, or null when none is loaded. */
  public static @org.jetbrains.annotations.Nullable com.intellij.openapi.extensions.PluginDescriptor getPlugin(@org.jetbrains.annotations.NotNull com.intellij.openapi.extensions.PluginId id) {
    for (com.intellij.openapi.extensions.PluginDescriptor descriptor : PluginDescriptorRegistry.getInstance().getPlugins()) {
      if (descriptor.getPluginId().equals(id)) return descriptor;
    }
    return null;
  }

  public static boolean isRunningFromSources() { return Boolean.getBoolean("idea.running.from.sources"); }
}
