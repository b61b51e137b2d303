// Stand-in for the web deployment plug-in's GroupedServersConfigManager: the deployment servers configured for a project.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class GroupedServersConfigManager {
  private final List<WebServerConfig> myServers = new ArrayList<>();

  public GroupedServersConfigManager(@NotNull Project project) { }

  public static @NotNull GroupedServersConfigManager getInstance(@org.jetbrains.annotations.Nullable Project project) {
    return project.getService(GroupedServersConfigManager.class);
  }

  public synchronized @NotNull List<WebServerConfig> getServers() { return new ArrayList<>(myServers); }

  /** The servers of every group, in one list. */
  public synchronized @NotNull List<WebServerConfig> getFlattenedServers() { return new ArrayList<>(myServers); }

  public synchronized void addServer(@NotNull WebServerConfig server) { myServers.add(server); }

  public synchronized @Nullable WebServerConfig findServer(@Nullable String id) {
    if (id == null) return null;
    for (WebServerConfig server : myServers) if (server.getId().equals(id)) return server;
    return null;
  }
}
