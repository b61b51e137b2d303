// Stand-in for the IDE platform's UpdateSettings: the custom plug-in repositories, from idea.plugin.hosts (comma separated).
package com.intellij.openapi.updateSettings.impl;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class UpdateSettings {
  private static final UpdateSettings ourInstance = new UpdateSettings();

  public static @NotNull UpdateSettings getInstance() { return ourInstance; }

  public @NotNull List<String> getPluginHosts() {
    List<String> hosts = new ArrayList<>();
    for (String host : System.getProperty("idea.plugin.hosts", "").split(",")) if (!host.isBlank()) hosts.add(host.trim());
    return hosts;
  }
}
