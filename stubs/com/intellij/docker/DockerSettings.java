// Stand-in for the IDE platform's DockerSettings: the application-wide Docker tool paths.
package com.intellij.docker;

import org.jetbrains.annotations.NotNull;

public class DockerSettings {
  private static final DockerSettings INSTANCE = new DockerSettings();
  private String myDockerComposePath = "docker-compose";

  public static @NotNull DockerSettings getInstance() { return INSTANCE; }

  /** The Docker Compose executable; by default the one on PATH. */
  public @NotNull String getDockerComposePath() { return myDockerComposePath; }

  public void setDockerComposePath(@NotNull String dockerComposePath) { myDockerComposePath = dockerComposePath; }
}
