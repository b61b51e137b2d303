// Stand-in for the web deployment plug-in's Deployable: a deployment server chosen for a project.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Deployable {
  private final WebServerConfig myServer;
  private final Project myProject;

  private Deployable(@Nullable WebServerConfig server, @NotNull Project project) {
    myServer = server;
    myProject = project;
  }

  public static @NotNull Deployable create(@Nullable WebServerConfig server, @NotNull Project project) { return new Deployable(server, project); }

  public @Nullable WebServerConfig getServer() { return myServer; }

  public @NotNull Project getProject() { return myProject; }
}
