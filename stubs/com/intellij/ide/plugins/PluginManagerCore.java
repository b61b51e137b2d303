// Stand-in for the IDE platform's PluginManagerCore.
package com.intellij.ide.plugins;

public final class PluginManagerCore {
  private PluginManagerCore() { }

  /** Set by -Didea.running.from.sources=true when the program runs from a source checkout. */
  public static boolean isRunningFromSources() { return Boolean.getBoolean("idea.running.from.sources"); }
}
