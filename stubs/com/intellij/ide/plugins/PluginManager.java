// Stand-in for the IDE platform's PluginManager: finds the plug-in a class came from (plug-ins are not loaded from folders here).
package com.intellij.ide.plugins;

import org.jetbrains.annotations.Nullable;

public final class PluginManager {
  private PluginManager() { }

  /** Every class is loaded from the class path, not from a plug-in folder, so there is no plug-in to report. */
  public static @Nullable IdeaPluginDescriptor getPluginByClass(Class<?> aClass) { return null; }
}
