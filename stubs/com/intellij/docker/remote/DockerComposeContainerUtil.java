// Stand-in for the IDE platform's DockerComposeContainerUtil: the containers of Compose services and what their labels say.
package com.intellij.docker.remote;

import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.util.ServerRuntimeException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DockerComposeContainerUtil {
  /** The label Compose puts the replica number of a service's container in (counted from 1). */
  public static final String CONTAINER_NUMBER_LABEL = "com.docker.compose.container-number";

  private DockerComposeContainerUtil() {
  }

  /** Finds (and with startIfNeeded, starts) the service's container on the engine; there is no Docker engine here, so this always fails. */
  public static @Nullable DockerAgentContainer findContainerByServiceName(@NotNull Project project,
                                                                          @NotNull RemoteDockerRuntime runtime,
                                                                          @NotNull DockerComposeCredentialsHolder credentials,
                                                                          boolean startIfNeeded)
    throws IOException, ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine is available to find the container of service " + credentials.getComposeServiceName());
  }

  /** The replica number from the container's labels; the default when there is none or it is not a number. */
  public static int getContainerIndex(@Nullable Map<String, String> labels, int defaultIndex) {
    String value = labels == null ? null : labels.get(CONTAINER_NUMBER_LABEL);
    if (value == null) return defaultIndex;
    try {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return defaultIndex;
    }
  }

  /** The environment the Compose process runs with, as the credentials set it. */
  public static @NotNull List<DockerEnvVarImpl> getEnvs(@NotNull DockerComposeCredentialsHolder credentials) {
    return new ArrayList<>(credentials.getEnvs());
  }
}
