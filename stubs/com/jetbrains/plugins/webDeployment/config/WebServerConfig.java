// Stand-in for the web deployment plug-in's WebServerConfig: a deployment server and its paths.
package com.jetbrains.plugins.webDeployment.config;

import org.jetbrains.annotations.NotNull;

public class WebServerConfig {
  public static class RemotePath {
    public final String path;

    public RemotePath(@NotNull String path) { this.path = path; }

    @Override
    public String toString() { return path; }
  }
}
