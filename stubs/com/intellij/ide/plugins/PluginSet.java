// Stand-in for the IDE platform's PluginSet: the loaded plug-ins as a module graph.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

public record PluginSet(@NotNull ModuleGraph getModuleGraph) {
  public record ModuleGraph(@NotNull List<Node> getNodes) { }

  /** One plug-in and the extensions it declares, by extension point name. */
  public record Node(@NotNull PluginId getPluginId, @NotNull Map<String, List<PluginDescriptorRegistry.Declaration>> getEpNameToExtensions) { }
}
