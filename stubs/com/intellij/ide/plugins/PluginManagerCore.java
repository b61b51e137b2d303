// Stand-in for the IDE platform's PluginManagerCore.
package com.intellij.ide.plugins;

public final class PluginManagerCore {
  private PluginManagerCore() { }

  /** Set by -Didea.running.from.sources=true when the program runs from a source checkout. */
  /** The loaded plug-in with the id, or null when none is loaded. */
  public static @org.jetbrains.annotations.Nullable IdeaPluginDescriptor getPlugin(@org.jetbrains.annotations.NotNull com.intellij.openapi.extensions.PluginId id) {
    for (com.intellij.openapi.extensions.PluginDescriptor descriptor : PluginDescriptorRegistry.getInstance().getPlugins()) {
      if (descriptor.getPluginId().equals(id)) {
        if (descriptor instanceof IdeaPluginDescriptor) return (IdeaPluginDescriptor)descriptor;
        // A descriptor that is not an IdeaPluginDescriptor gets a new wrapper on each call, with a
        // null plug-in path; the platform returns its own descriptor.
        return new IdeaPluginDescriptor() {
          @Override public @org.jetbrains.annotations.NotNull com.intellij.openapi.extensions.PluginId getPluginId() { return descriptor.getPluginId(); }
          @Override public @org.jetbrains.annotations.NotNull ClassLoader getPluginClassLoader() { return descriptor.getPluginClassLoader(); }
          @Override public @org.jetbrains.annotations.Nullable String getName() { return descriptor.getName(); }
          @Override public @org.jetbrains.annotations.Nullable String getVersion() { return descriptor.getVersion(); }
          @Override public boolean isEnabled() { return descriptor.isEnabled(); }
          @Override public java.nio.file.Path getPluginPath() { return null; }
        };
      }
    }
    return null;
  }

  /** Whether a plug-in with the id is loaded. */
  public static boolean isPluginInstalled(@org.jetbrains.annotations.NotNull com.intellij.openapi.extensions.PluginId id) { return getPlugin(id) != null; }

  public static boolean isRunningFromSources() { return Boolean.getBoolean("idea.running.from.sources"); }

  public static com.intellij.openapi.extensions.PluginDescriptor @org.jetbrains.annotations.NotNull [] getPlugins() {
    return PluginDescriptorRegistry.getInstance().getPlugins().toArray(new com.intellij.openapi.extensions.PluginDescriptor[0]);
  }

  /** The loaded plug-ins, each with the extensions it declares by extension point name. */
  public static @org.jetbrains.annotations.NotNull PluginSet getPluginSet() {
    PluginDescriptorRegistry registry = PluginDescriptorRegistry.getInstance();
    java.util.List<PluginSet.Node> nodes = new java.util.ArrayList<>();
    for (com.intellij.openapi.extensions.PluginDescriptor plugin : registry.getPlugins()) {
      java.util.Map<String, java.util.List<PluginDescriptorRegistry.Declaration>> extensions = new java.util.LinkedHashMap<>();
      registry.getExtensions().forEach((ep, declarations) -> {
        for (PluginDescriptorRegistry.Declaration declaration : declarations) {
          if (declaration.plugin() == plugin) extensions.computeIfAbsent(ep, k -> new java.util.ArrayList<>()).add(declaration);
        }
      });
      nodes.add(new PluginSet.Node(plugin.getPluginId(), extensions));
    }
    return new PluginSet(new PluginSet.ModuleGraph(nodes));
  }
}
