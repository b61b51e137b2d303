// Stand-in for the IDE platform's DockerComposeProjectService: facts about the Docker Compose tool.
package com.intellij.docker.remote.compose;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public final class DockerComposeProjectService {
  private static final DockerComposeProjectService INSTANCE = new DockerComposeProjectService();

  private DockerComposeProjectService() {
  }

  public static @NotNull DockerComposeProjectService getInstance() { return INSTANCE; }

  /**
   * Runs the Compose tool of {@link DockerSettings} with "version --short" (with DOCKER_HOST set to the account's address) and
   * returns what it prints; null when the tool cannot be run or fails.
   */
  public @Nullable String getDockerComposeVersion(@NotNull DockerCloudConfiguration configuration) {
    ProcessBuilder builder = new ProcessBuilder(DockerSettings.getInstance().getDockerComposePath(), "version", "--short");
    if (configuration.getApiUrl() != null && !configuration.getApiUrl().isEmpty()) {
      builder.environment().put("DOCKER_HOST", configuration.getApiUrl());
    }
    builder.redirectErrorStream(true);
    try {
      Process process = builder.start();
      process.getOutputStream().close();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
      if (!process.waitFor(30, TimeUnit.SECONDS)) {
        process.destroyForcibly();
        return null;
      }
      return process.exitValue() == 0 && !output.isEmpty() ? output : null;
    }
    catch (IOException e) {
      return null;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }
}
