// Stand-in for the web deployment plug-in's Deployable: a deployment server chosen for a project.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Deployable {
  private final WebServerConfig myServer;
  private final Project myProject;

  /** A server that is not among the project's configured ones (made from connection settings). */
  protected Deployable() {
    myServer = null;
    myProject = null;
  }

  public @Nullable String getId() { return myServer == null ? null : myServer.getId(); }

  public @Nullable String getName() { return myServer == null ? null : myServer.getName(); }

  public @Nullable FileTransferConfig getFileTransferConfig() { return myServer == null ? null : myServer.getFileTransferConfig(); }

  public @NotNull AccessType getAccessType() {
    FileTransferConfig config = getFileTransferConfig();
    return config == null ? AccessType.LOCAL : config.getAccessType();
  }

  /** What is missing to connect, or null when the settings are complete. */
  public @Nullable String validateFast() {
    FileTransferConfig config = getFileTransferConfig();
    if (config == null) return "No deployment server is chosen";
    return config.validateFast();
  }

  private Deployable(@Nullable WebServerConfig server, @NotNull Project project) {
    myServer = server;
    myProject = project;
  }

  public static @NotNull Deployable create(@Nullable WebServerConfig server, @NotNull Project project) { return new Deployable(server, project); }

  public @Nullable WebServerConfig getServer() { return myServer; }

  public @NotNull Project getProject() { return myProject; }
}
