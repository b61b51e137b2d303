// Stand-in for the IDE platform's DockerComposeConfigurationV1: a Compose file of the first format (services at the top level, no version).
package com.intellij.docker.compose.configuration.beans.v1;

import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DockerComposeConfigurationV1 implements DockerComposeConfiguration {
  private final List<String> myServiceNames;

  public DockerComposeConfigurationV1(@NotNull List<String> serviceNames) {
    myServiceNames = List.copyOf(serviceNames);
  }

  @Override
  public @NotNull List<String> getServiceNames() { return myServiceNames; }
}
