// Stand-in for the IDE platform's DockerCloudType: the "Docker" kind of deployment server.
package com.intellij.docker;

import com.intellij.remoteServer.ServerType;
import org.jetbrains.annotations.NotNull;

public class DockerCloudType extends ServerType<DockerCloudConfiguration> {
  private static final DockerCloudType INSTANCE = new DockerCloudType();

  protected DockerCloudType() {
    super("docker");
  }

  public static @NotNull DockerCloudType getInstance() { return INSTANCE; }
}
