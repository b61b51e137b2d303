// Stand-in for the IDE platform's DockerEngineUtil: what kind of connection an account has to its engine.
package com.intellij.docker.engine;

import com.intellij.docker.DockerCloudConfiguration;
import org.jetbrains.annotations.NotNull;

public final class DockerEngineUtil {
  private DockerEngineUtil() {
  }

  /** True when the engine is reached through a Unix socket (unix://...). */
  public static boolean isUnixSocket(@NotNull DockerCloudConfiguration configuration) {
    String apiUrl = configuration.getApiUrl();
    return apiUrl != null && apiUrl.startsWith("unix://");
  }
}
