// Stand-in for the IDE platform's ExtensionPointListener.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public interface ExtensionPointListener<T> {
  default void extensionAdded(@NotNull T extension, @NotNull PluginDescriptor pluginDescriptor) { }

  default void extensionRemoved(@NotNull T extension, @NotNull PluginDescriptor pluginDescriptor) { }
}
