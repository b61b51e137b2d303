// Stand-in for the IDE platform's PluginException: an error blamed on the plug-in that a class comes from.
package com.intellij.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginException extends RuntimeException {
  private final String myPluginClass;

  public PluginException(@NotNull String message, @Nullable Throwable cause, @Nullable String pluginClass) {
    super(message, cause);
    myPluginClass = pluginClass;
  }

  public static @NotNull PluginException createByClass(@NotNull String message, @Nullable Throwable cause, @NotNull Class<?> pluginClass) {
    // Keeps only the class name, unlike the platform, which finds the plug-in that loaded the
    // class.
    return new PluginException(message, cause, pluginClass.getName());
  }

  public @Nullable String getPluginClass() { return myPluginClass; }
}
