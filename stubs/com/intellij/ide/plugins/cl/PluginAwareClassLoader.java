// Stand-in for the IDE platform's PluginAwareClassLoader: a class loader that knows the plug-in it loads.
package com.intellij.ide.plugins.cl;

import com.intellij.openapi.extensions.PluginDescriptor;
import org.jetbrains.annotations.NotNull;

public interface PluginAwareClassLoader {
  @NotNull PluginDescriptor getPluginDescriptor();
}
