// Stand-in for the IDE platform's PluginNode: a plug-in offered by a plug-in repository, with where to download it.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginNode {
  private final PluginId myPluginId;
  private final String myName;
  private final String myVersion;
  private final String myDownloadUrl;

  public PluginNode(@NotNull PluginId pluginId, @Nullable String name, @Nullable String version, @Nullable String downloadUrl) {
    myPluginId = pluginId;
    myName = name;
    myVersion = version;
    myDownloadUrl = downloadUrl;
  }

  public @NotNull PluginId getPluginId() { return myPluginId; }

  public @Nullable String getName() { return myName; }

  public @Nullable String getVersion() { return myVersion; }

  public @Nullable String getDownloadUrl() { return myDownloadUrl; }
}
